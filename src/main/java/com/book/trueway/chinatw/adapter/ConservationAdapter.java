/*
 * Binds ConservationBean items to rows with a name, a main image and a circle image. newView
 * inflates item_conservation and caches the three child views in a ViewHolder tag. bindView then
 * reads the holder to fill in the text and the two image resources.
 */
package com.book.trueway.chinatw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarelor.app.uilib.adapter.EnhancedAdapter;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.model.ConservationBean;

public class ConservationAdapter extends EnhancedAdapter<ConservationBean> {

    public ConservationAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View paramView, Context paramContext, int position) {
        ConservationBean item = getItem(position);
        // The cast relies on the view having been built by newView, which sets this tag.
        ViewHolder holder = (ViewHolder) paramView.getTag();
        holder.name.setText(item.getName());
        holder.img.setImageResource(item.getImgId());
        // Both image ids are used as drawable resources, so each must be a valid resource id.
        holder.img_circle.setImageResource(item.getImgCircleId());
    }

    @Override
    protected View newView(Context context, int i, ViewGroup viewgroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false keeps the layout params from the XML without
        // adding the row to the parent.
        View rootView = inflater.inflate(R.layout.item_conservation, viewgroup , false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) rootView.findViewById(R.id.name);
        viewHolder.img_circle = (ImageView) rootView.findViewById(R.id.img_circle);
        viewHolder.img = (ImageView) rootView.findViewById(R.id.img);
        rootView.setTag(viewHolder);
        return rootView;
    }

    class ViewHolder{
        public TextView name;
        public ImageView img_circle;
        public ImageView img;
    }
}
