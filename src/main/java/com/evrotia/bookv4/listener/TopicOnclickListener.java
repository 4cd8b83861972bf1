/*
 * Click listener whose extra onClick overload also receives the clicked Topic.
 */
package com.evrotia.bookv4.listener;

import android.view.View;

import com.evrotia.bookv4.been.Topic;

public interface TopicOnclickListener extends View.OnClickListener{
    void onClick(View v, Topic topic);
}
