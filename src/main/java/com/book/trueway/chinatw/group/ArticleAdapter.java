/*
 * Feeds a grouped RecyclerView with fixed sample articles. The constructor builds three groups
 * keyed "1", "2" and "3", each holding three articles from create(int), and passes the map plus an
 * ordered key list to resetGroups of the GroupRecyclerAdapter base. The base asks
 * onCreateDefaultViewHolder for item rows and calls onBindViewHolder with each Article, which
 * copies its title and content into an ArticleViewHolder.
 */
package com.book.trueway.chinatw.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.trueway.chinatw.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ArticleAdapter extends GroupRecyclerAdapter<String, Article> {

    public ArticleAdapter(Context context) {
        super(context);
        // LinkedHashMap keeps insertion order, and the groups list repeats the same keys in the
        // same order, "1" then "2" then "3", so both describe one sequence.
        LinkedHashMap<String, List<Article>> data = new LinkedHashMap<>();
        List<String> groups = new ArrayList<>();
        data.put("1", create(0));
        data.put("2", create(1));
        data.put("3", create(2));
        groups.add("1");
        groups.add("2");
        groups.add("3");
        resetGroups(data, groups);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        return new ArticleViewHolder(mInflater.inflate(R.layout.item_list_article, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Article item, int position) {
        // The cast relies on item holders coming from onCreateDefaultViewHolder, which returns
        // only ArticleViewHolder.
        ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
        articleViewHolder.mTextTitle.setText(item.getTitle());
        articleViewHolder.mTextContent.setText(item.getContent());
    }

    private static class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextTitle;
        private TextView mTextContent;
        private ImageView mImageView;

        private ArticleViewHolder(View itemView) {
            super(itemView);
            mTextTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTextContent = (TextView) itemView.findViewById(R.id.tv_content);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Builds one Article from the three values through its setters.
     */
    private static Article create(String title, String content, String imgUrl) {
        Article article = new Article();
        article.setTitle(title);
        article.setContent(content);
        article.setImgUrl(imgUrl);
        return article;
    }

    /**
     * Builds three sample articles for group 0, 1 or 2. Any other value gives an empty list.
     */
    private static List<Article> create(int group) {
        // Each call builds fresh Article objects, so groups 0, 1 and 2 never share instances even
        // though their text is identical.
        List<Article> list = new ArrayList<>();
        if (group == 0) {
            list.add(create("下週日月潭兩日遊，點擊報名", "08:00~09:00", ""));
            list.add(create("上週全校文藝表演集錦，查看相冊", "08:00~09:00", ""));
            list.add(create("請準時帶寶寶參加預防接種", "08:00~09:00", ""));
        } else if (group == 1) {
            list.add(create("下週日月潭兩日遊，點擊報名", "08:00~09:00", ""));
            list.add(create("上週全校文藝表演集錦，查看相冊", "08:00~09:00", ""));
            list.add(create("請準時帶寶寶參加預防接種", "08:00~09:00", ""));
        } else if (group == 2) {
            list.add(create("下週日月潭兩日遊，點擊報名", "08:00~09:00", ""));
            list.add(create("上週全校文藝表演集錦，查看相冊", "08:00~09:00", ""));
            list.add(create("請準時帶寶寶參加預防接種", "08:00~09:00", ""));
        }
        return list;
    }
}
