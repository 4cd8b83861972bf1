/*
 * Binds Topic items to hot-topic rows showing the user name, time, content, like and comment
 * counts, and a book image, and forwards taps on the like and comment icons to a
 * BookTopicListener. Each bind stores the row's Topic as the tag of both icons, and the shared
 * onClick reads it back. The callback therefore receives the topic currently shown, even after a
 * row is recycled.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

/**
 * 功    能 : 书籍讨论-热门话题
 */
public class BookTopicAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<Topic> topicList;

    private BookTopicListener bookTopicListener;

    private FinalBitmap fb;

    public BookTopicAdapter(Context context, List<Topic> topicList,
                            BookTopicListener bookTopicListener) {

        this.context = context;
        this.topicList = topicList;
        this.bookTopicListener = bookTopicListener;
        // Book images load through FinalBitmap, with shape_book_imag_bg shown as the placeholder
        // while loading.
        fb = FinalBitmap.create(context);
        fb.configLoadingImage(R.drawable.shape_book_imag_bg);
    }

    @Override
    public int getCount() {

        return topicList.size();
    }

    @Override
    public Object getItem(int position) {

        return topicList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_topics, null);
            viewHolder.bookImageIv = (ImageView) convertView
                    .findViewById(R.id.iv_item_hot_topic_user);
            viewHolder.userLevelIv = (ImageView) convertView
                    .findViewById(R.id.iv_item_discuss_user_level);
            viewHolder.zanIv = (ImageView) convertView.findViewById(R.id.iv_item_zan);

            viewHolder.commentIv = (ImageView) convertView.findViewById(R.id.iv_item_comment);
            viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
            viewHolder.topicTimeTv = (TextView) convertView.findViewById(R.id.tv_item_topic_date);
            viewHolder.currContentTv = (TextView) convertView
                    .findViewById(R.id.tv_item_topic_content);
            viewHolder.zanTv = (TextView) convertView.findViewById(R.id.tv_item_zan);
            viewHolder.commentTv = (TextView) convertView.findViewById(R.id.tv_item_comment);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners and tags are set on every bind rather than only at inflation, because a
        // recycled row shows a different Topic; the adapter itself handles both icons.
        viewHolder.zanIv.setOnClickListener(this);
        viewHolder.commentIv.setOnClickListener(this);
        viewHolder.zanIv.setTag(topicList.get(position));
        viewHolder.commentIv.setTag(topicList.get(position));

        viewHolder.userNameTv.setText(topicList.get(position).userName);
        viewHolder.topicTimeTv.setText(topicList.get(position).topicTime);
        viewHolder.currContentTv.setText(topicList.get(position).topicContent);
        // The counts are concatenated with an empty string so setText receives a String; passing
        // the int directly would select the resource-id overload.
        viewHolder.zanTv.setText("" + topicList.get(position).zanCount);
        viewHolder.commentTv.setText("" + topicList.get(position).commentCount);

        // The like icon only reflects isZan at bind time; tapping does not change it here, so it
        // updates only when the row is bound again after the Topic changes.
        if (topicList.get(position).isZan) {

            viewHolder.zanIv.setImageResource(R.drawable.zan_pressed);
        } else {

            viewHolder.zanIv.setImageResource(R.drawable.zan_normal);
        }

        fb.display(viewHolder.bookImageIv, topicList.get(position).bookImage);
        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id and ignores other ids; the cast relies on the Topic tag set in
        // getView.
        switch (v.getId()) {

            case R.id.iv_item_zan:

                bookTopicListener.zanOnclick((Topic) v.getTag());
                break;

            case R.id.iv_item_comment:

                bookTopicListener.commentOnclick((Topic) v.getTag());
                break;
        }
    }

    private class ViewHolder {

        public ImageView bookImageIv; // 书籍图片
        public ImageView userLevelIv; // 用户级别

        public ImageView commentIv; // 评论
        public ImageView zanIv; // 赞

        public TextView userNameTv; // 用户名
        public TextView topicTimeTv; // 话题添加时间
        public TextView currContentTv; // 话题内容
        public TextView zanTv; // 赞数
        public TextView commentTv; // 评论数
    }

    /**
     * Implemented by the hosting screen to handle like and comment taps for the tapped Topic.
     */
    public interface BookTopicListener {

        void zanOnclick(Topic topic);

        void commentOnclick(Topic topic);
    }
}
