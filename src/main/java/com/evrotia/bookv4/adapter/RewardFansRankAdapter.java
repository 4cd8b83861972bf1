/*
 * This is not an Android adapter. It fills five fixed ranking slots in an already inflated view as
 * soon as it is constructed. Slot i+1 takes list entry i when the list has more than i entries and
 * shows that entry's username and sick text. A missing entry leaves the name blank and shows the
 * no-data tip instead. calData picks the color of the sick text by comparing it with five string
 * resources. No refresh method exists, so new data means building a new instance over the same
 * view.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.RewardRank;

import java.util.List;

public class RewardFansRankAdapter {
	private List<RewardRank> list;
	private View mainView;
	private Context context;

	public RewardFansRankAdapter(Context context, View mainView, List<RewardRank> list) {
		this.mainView = mainView;
		this.list = list;
		this.context = context;
		// The slots are filled here, so mainView must already contain lo_reward_top_1 through
		// lo_reward_top_5 with their child text views; a missing slot layout makes findViewById
		// return null and the cast calls throw.
		iniUI();
	}

	private void iniUI() {
		// Each pass handles one slot: pass i reads list index i and the views whose IDs end in
		// i+1.
		for (int i = 0; i < 5; i++) {
			// With a null context nothing is written, since every slot needs it for strings and
			// colors.
			if (context == null) continue;
			if (i == 0) {
				RewardRank reward1 = null;
				// The size check guards index 0. For a null or empty list every slot falls back to
				// the tip text; with three entries, for example, slots 4 and 5 show a blank name
				// and the tip.
				if (list != null && list.size() > 0) {
					reward1 = list.get(0);
				}
				View lo_reward_top = mainView.findViewById(R.id.lo_reward_top_1);
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_1)).setText(reward1 != null ? reward1.username : "");
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_tip_1)).setText(reward1 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");

				TextView tv_fans = (TextView) lo_reward_top.findViewById(R.id.tv_fans_key_1);
				// When sick is null, tv_fans keeps whatever text and color the layout gave it.
				if (reward1 != null && reward1.sick != null) {
					tv_fans.setText(reward1.sick);
					// The text is red when sick matches one of the five top-rank strings and gray
					// otherwise.
					if (calData(reward1.sick)) {
						tv_fans.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						tv_fans.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
			}

			if (i == 1) {
				RewardRank reward2 = null;
				if (list != null && list.size() > 1) {
					reward2 = list.get(1);
				}
				View lo_reward_top = mainView.findViewById(R.id.lo_reward_top_2);
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_2)).setText(reward2 != null ? reward2.username : "");
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_tip_2)).setText(reward2 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");


				TextView tv_fans = (TextView) lo_reward_top.findViewById(R.id.tv_fans_key_2);
				if (reward2 != null && reward2.sick != null) {
					tv_fans.setText(reward2.sick);
					if (calData(reward2.sick)) {
						tv_fans.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						tv_fans.setTextColor(context.getResources().getColor(R.color._999999));
					}

				}

			}

			if (i == 2) {
				RewardRank reward3 = null;
				if (list != null && list.size() > 2) {
					reward3 = list.get(2);
				}
				View lo_reward_top = mainView.findViewById(R.id.lo_reward_top_3);
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_3)).setText(reward3 != null ? reward3.username : "");
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_tip_3)).setText(reward3 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");

				TextView tv_fans = (TextView) lo_reward_top.findViewById(R.id.tv_fans_key_3);
				if (reward3 != null && reward3.sick != null) {
					tv_fans.setText(reward3.sick);
					if (calData(reward3.sick)) {
						tv_fans.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						tv_fans.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
			}

			if (i == 3) {
				RewardRank reward4 = null;
				if (list != null && list.size() > 3) {
					reward4 = list.get(3);
				}
				View lo_reward_top = mainView.findViewById(R.id.lo_reward_top_4);
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_4)).setText(reward4 != null ? reward4.username : "");
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_tip_4)).setText(reward4 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");



				TextView tv_fans = (TextView) lo_reward_top.findViewById(R.id.tv_fans_key_4);
				if (reward4 != null && reward4.sick != null) {
					tv_fans.setText(reward4.sick);
					if (calData(reward4.sick)) {
						tv_fans.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						tv_fans.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
			}

			if (i == 4) {
				RewardRank reward5 = null;
				if (list != null && list.size() > 4) {
					reward5 = list.get(4);
				}
				View lo_reward_top = mainView.findViewById(R.id.lo_reward_top_5);
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_5)).setText(reward5 != null ? reward5.username : "");
				((TextView) lo_reward_top.findViewById(R.id.tv_reward_name_tip_5)).setText(reward5 == null ? context.getResources().getString(R.string.rank_fans_tip_nodata) : "");

				TextView tv_fans = (TextView) lo_reward_top.findViewById(R.id.tv_fans_key_5);
				if (reward5 != null && reward5.sick != null) {
					tv_fans.setText(reward5.sick);
					if (calData(reward5.sick)) {
						tv_fans.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						tv_fans.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
			}
		}
	}

	/**
	 * Trims sick and returns true if it equals any of relate_rank_top1 through relate_rank_top5.
	 * sick must be non-null, which every caller checks first. The context check guards the
	 * resource lookups.
	 */
	private boolean calData(String sick) {
		return context != null && (sick.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top1)) || sick.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top2))
				|| sick.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top3))
				|| sick.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top4))
				|| sick.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top5)));
	}
}
