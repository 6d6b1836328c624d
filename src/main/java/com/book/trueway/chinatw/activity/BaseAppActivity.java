/*
 * Turns JSON command strings into navigation and UI actions. The "cmd" key picks the action.
 * "open" starts a fragment in a new activity or starts a plain activity, copying the "data" object
 * into a Bundle or Intent extras. "openWeb" shows a page in WebFragment, "close" finishes, and
 * "toast" shows a message. Fragments call in through BaseAppFragment.jsCommand.
 */
package com.book.trueway.chinatw.activity;

import android.content.Intent;
import android.os.Bundle;

import com.book.trueway.chinatw.fragment.WebFragment;
import com.book.trueway.chinatw.tools.FragmentUtil;
import com.quarelor.app.uilib.activity.BaseActivity;
import com.quarelor.app.uilib.tool.Utils;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseAppActivity extends BaseActivity {
    public void jsCommand(String data){
        try {
            // Any failure, such as a missing key, bad JSON or an unknown class name, lands in the
            // catch below and the command is dropped.
            JSONObject obj = new JSONObject(data);
            String cmd = obj.getString("cmd");
            String mClass;
            if ("open".equals(cmd)) {
                mClass = obj.getString("class");
                // The check ignores case, so both "ItemFragment" and "itemfragment" take the
                // fragment branch.
                if (mClass.toLowerCase().contains("fragment")){
                    Bundle bundle = null;
                    if (obj.has("data")){
                        bundle = new Bundle();
                        JSONObject mData = obj.getJSONObject("data");
                        Iterator<String> keys = mData.keys();
                        while (keys.hasNext()){
                            String key = keys.next();
                            // Strings and Integers keep their types; any other value is stored as
                            // its toString text, so true becomes "true" and 1.5 becomes "1.5".
                            if (mData.get(key) instanceof String)
                                bundle.putString(key, (String)mData.get(key));
                            else if (mData.get(key) instanceof Integer)
                                bundle.putInt(key, (Integer)mData.get(key));
                            else bundle.putString(key, mData.get(key).toString());
                        }
                    }
                    // The package comes from the runtime subclass, with "activity" replaced by
                    // "fragment". For example, com.book.trueway.chinatw.activity plus
                    // "ItemFragment" gives com.book.trueway.chinatw.fragment.ItemFragment.
                    FragmentUtil.navigateToInNewActivity(this,Class.forName(String.format("%s.%s", getClass().getPackage().getName().replace("activity", "fragment"), mClass)), bundle);
                }else {
                    // Activity classes are looked up in the same package as the runtime subclass.
                    Intent intent = new Intent(this, Class.forName(String.format("%s.%s", getClass().getPackage().getName(), mClass)));
                    if (obj.has("data")){
                        JSONObject mData = obj.getJSONObject("data");
                        Iterator<String> keys = mData.keys();
                        while (keys.hasNext()){
                            String key = keys.next();
                            if (mData.get(key) instanceof String)
                                intent.putExtra(key, (String)mData.get(key));
                            else if (mData.get(key) instanceof Integer)
                                intent.putExtra(key, ((Integer)mData.get(key)).intValue());
                            else intent.putExtra(key, mData.get(key).toString());
                        }
                    }
                    // The "result" value becomes the request code, so the reply comes back to this
                    // activity's onActivityResult.
                    if (obj.has("result"))
                        startActivityForResult(intent, obj.getInt("result"));
                    else
                        startActivity(intent);
                }
            }else if ("openWeb".equals(cmd)){
                Bundle bundle = new Bundle();
                String mUrl = obj.getString("html");
                if (mUrl.startsWith("http"))
                    bundle.putString("url", mUrl);
                else
                    bundle.putString("url", "file:///android_asset/www/"+obj.getString("html"));
               bundle.putInt("actionBar",0);
               FragmentUtil.navigateToInNewActivity(this, WebFragment.class, bundle);
            }else if ("close".equals(cmd)){
                finish();
            }else if ("login".equals(cmd)){

            }else if ("toast".equals(cmd)){
                Utils.showToast(this, obj.getString("msg"));
            }else if ("camera".equals(cmd)){

            }else if ("sign".equals(cmd)){

            }else if ("chat".equals(cmd)){

            }else if ("logout".equals(cmd)){

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
