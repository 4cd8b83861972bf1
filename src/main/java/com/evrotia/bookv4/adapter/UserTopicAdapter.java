/*
 * Renders Topic posts with an avatar, an optional VIP level, content, time, and like and comment
 * counts. Like and comment taps are passed to a BookTopicListener along with the row's Topic; a
 * like tap on a topic already marked isZan shows a toast instead. The first row also shows a
 * header tip layout. Avatars load through FinalBitmap with a shared BitmapDisplayConfig whose
 * loading and failure bitmaps are decoded once in the constructor.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;

import java.util.List;

public class UserTopicAdapter extends BaseAdapter {

    private List<Topic> topicList;
    private Context context;
    private FinalBitmap fb;
    /**
     * Never assigned in this class, so it stays null and the like and comment clicks do nothing
     * until it is set some other way.
     */
    private BookTopicListener bookTopicListener;
    private BitmapDisplayConfig bitmapDisplayConfig;
    public UserTopicAdapter(Context context, List<Topic> topicList){
        this.context = context;
        this.topicList = topicList;

        fb = FinalBitmap.create(context);
        fb.configLoadingImage(R.drawable.shape_book_imag_bg);

        fb = FinalBitmap.create(context);
        // This one config is reused for every avatar, so the placeholder bitmaps decoded below are
        // shared by all rows.
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setAnimation(null);
        bitmapDisplayConfig.setAnimationType(1);
        bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.img_default));
        bitmapDisplayConfig .setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.img_default_failed));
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_list,null);

            viewHolder.userImageIv = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
            viewHolder.userLevelIv = (TextView) convertView.findViewById(R.id.iv_item_discuss_user_level);
            viewHolder.zanIv = (RelativeLayout) convertView.findViewById(R.id.lo_item_zan);
            viewHolder.commentIv = (ImageView) convertView.findViewById(R.id.iv_item_comment);
            viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.tv_item_hot_topic_uname);
            viewHolder.topicTimeTv = (TextView) convertView.findViewById(R.id.tv_item_topic_date);
            viewHolder.currContentTv = (TextView) convertView.findViewById(R.id.tv_item_topic_content);
            viewHolder.zanTv = (TextView) convertView.findViewById(R.id.tv_item_zan);
            viewHolder.commentTv = (TextView) convertView.findViewById(R.id.tv_item_comment);
            viewHolder.tipLo = (RelativeLayout)convertView.findViewById(R.id.lo_join_topics);
            viewHolder.userImageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only position 0 shows tipLo. The else branch is needed because a recycled row that once
        // held position 0 would otherwise keep it visible.
        if(position == 0){
            viewHolder.tipLo.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tipLo.setVisibility(View.GONE);
        }
        // Listeners are attached again on every bind, not only on inflate, so the captured
        // position always matches the row's current item after recycling.
        viewHolder.zanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unliked topics go to the listener, if one is set; already-liked ones only show
                // the zan_limited toast. isZan is not changed here, so whoever handles zanOnclick
                // must update it and refresh the list.
                if (!topicList.get(position).isZan) {
                    if (bookTopicListener != null) {
                        bookTopicListener.zanOnclick(topicList.get(position));
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.zan_limited), Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.commentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the like tap, the comment tap has no isZan-style check and passes the
                // topic for any row.
                if (bookTopicListener != null) {
                    bookTopicListener.commentOnclick(topicList.get(position));
                }
            }
        });
        viewHolder.userNameTv.setText(topicList.get(position).userName);
        viewHolder.topicTimeTv.setText(topicList.get(position).topicTime);
        viewHolder.currContentTv.setText(topicList.get(position).topicContent);
        // Concatenating with "" hands setText a String; a bare int would be taken as a string
        // resource ID.
        viewHolder.zanTv.setText(""+topicList.get(position).zanCount);
        viewHolder.commentTv.setText(""+topicList.get(position).commentCount);
        // A userLevel of 0 hides the badge. Any other value shows the VIP string followed by the
        // number, so level 3 shows the VIP text with 3 appended.
        if(topicList.get(position).userLevel==0){
            viewHolder.userLevelIv.setVisibility(View.GONE);
        }else{
            viewHolder.userLevelIv.setVisibility(View.VISIBLE);
            viewHolder.userLevelIv.setText(context.getResources().getString(R.string.VIP)+topicList.get(position).userLevel);
        }
        // A non-empty userImage starts a load of the topic's Webface with the shared config.
        // Otherwise the default avatar is set, which also replaces any avatar left over from a
        // recycled row.
        if(topicList.get(position).userImage!=null&&!topicList.get(position).userImage.equals("")){
            fb.display(viewHolder.userImageIv,topicList.get(position).Webface,bitmapDisplayConfig);
        }else{
            viewHolder.userImageIv.setImageResource(R.drawable.comment_user_default);
        }
        return convertView;
    }

    /**
     * The owner implements this interface to handle taps; each method receives the Topic of the
     * tapped row.
     */
    public interface BookTopicListener{
        void commentOnclick(Topic topic);
        void zanOnclick(Topic topic);
    }
    private class ViewHolder{
        public ImageView userImageIv;
        public TextView userLevelIv;
        public RelativeLayout zanIv;
        public ImageView commentIv;
        public TextView userNameTv;
        public TextView topicTimeTv;
        public TextView currContentTv;
        public TextView zanTv;
        public TextView commentTv;
        public RelativeLayout tipLo;
    }
}
