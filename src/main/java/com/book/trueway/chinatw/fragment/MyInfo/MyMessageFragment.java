package com.book.trueway.chinatw.fragment.MyInfo;

import com.book.quarelor.chinatw.ApiUtil;

import com.book.trueway.chinatw.MyApp;
import com.book.trueway.chinatw.fragment.WebFragment;

/**
 * 我的訊息: the current child's message page in the web page screen.
 */
public class MyMessageFragment extends WebFragment {

    @Override
    protected String getUrl() {
        return String.format(ApiUtil.messageUrl, MyApp.getInstance().getChildAccount().getStudentId());
    }
}
