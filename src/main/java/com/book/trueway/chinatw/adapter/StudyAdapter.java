/*
 * Binds StudyBean items to rows with a Fresco image, a name and a content text. newView inflates
 * item_study and caches the child views in a ViewHolder tag. bindView loads the image from a local
 * resource id through a URI and sets both texts.
 */
package com.book.trueway.chinatw.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarelor.app.uilib.adapter.EnhancedAdapter;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.model.StudyBean;
import com.facebook.drawee.view.SimpleDraweeView;

public class StudyAdapter extends EnhancedAdapter<StudyBean> {

    public StudyAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View paramView, Context paramContext, int position) {
        StudyBean bean = getItem(position);
        ViewHolder holder = (ViewHolder) paramView.getTag();
        holder.img.setImageURI(Uri.parse("res:///"+bean.getResId()));
        holder.name.setText(bean.getName());
        holder.content.setText(bean.getContent());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewgroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_study, viewgroup , false);
        ViewHolder viewHolder = new ViewHolder();
        // The cast requires R.id.img in item_study to be a SimpleDraweeView.
        viewHolder.img= (SimpleDraweeView) rootView.findViewById(R.id.img);
        viewHolder.name = (TextView) rootView.findViewById(R.id.name);
        viewHolder.content = (TextView) rootView.findViewById(R.id.content);
        // bindView reads this tag to reach the cached child views.
        rootView.setTag(viewHolder);
        return rootView;
    }

    class ViewHolder{
        public SimpleDraweeView img;
        public TextView name;
        public TextView content;
    }

}
