/*
 * Shows a list of CardBean items, one image per row. newView inflates item_card and stores a
 * ViewHolder as the view's tag. bindView reads that tag and sets the image resource, so it needs
 * views that came from newView.
 */
package com.book.trueway.chinatw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarelor.app.uilib.adapter.EnhancedAdapter;

import com.book.trueway.chinatw.R;
import com.book.trueway.chinatw.model.CardBean;

public class CardsAdapter extends EnhancedAdapter<CardBean> {

    public CardsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View paramView, Context paramContext, int position) {
        CardBean bean = getItem(position);
        ViewHolder holder = (ViewHolder) paramView.getTag();
        // imageId must be a drawable resource id.
        holder.img.setImageResource(bean.imageId);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewgroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_card, viewgroup , false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.img= (ImageView) rootView.findViewById(R.id.card_image);
        // The tag keeps the image view, so bindView does not look it up again.
        rootView.setTag(viewHolder);
        return rootView;
    }

    class ViewHolder{
        public ImageView img;
    }

}
