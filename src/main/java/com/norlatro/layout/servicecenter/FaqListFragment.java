/*
 * Lists the questions of one FAQ category, each row opening its URL in the online service page.
 * onCreate reads a serialized ServiceCenterBean and a category index from the arguments and keeps
 * that category's problem list. onCreateView then inflates the layout and binds the list, showing
 * an empty placeholder instead when the list is null or empty.
 */
package com.norlatro.layout.servicecenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.fragment2.OnlineServiceFragment;

import java.util.List;

public class FaqListFragment extends BaseFragment2 {

    /**
     * Stays null when no service data was passed; the adapter count and the empty check both treat
     * that as an empty list.
     */
    private List<ServiceCenterBean.ProblemInfo> problems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        ServiceCenterBean serviceData = (ServiceCenterBean) bundle.getSerializable("problem_list");
        // The index picks one entry of the FAQ category list, so it must lie within that list's
        // range when service data is present.
        int position = bundle.getInt("problem_position");
        if (serviceData != null) {
            problems = serviceData.getFaqInfoList().get(position).getProblemInfoList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_problem");
        initBaseView();
        setupList(view);
        return view;
    }

    /**
     * 初始化 Adapter
     */
    private void setupList(View view) {
        final ListView listView = (ListView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_problem_list");
        LinearLayout emptyLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_rl_empty_container");

        // No header or footer is added here, so a row position maps straight to an entry in
        // problems; the chosen question's URL is opened with a close button.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnlineServiceFragment onlineService = new OnlineServiceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "问题详情");
                bundle.putString("url", problems.get(position).getUrl());
                bundle.putBoolean("is_show_close_btn", true);
                onlineService.setArguments(bundle);
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(onlineService);
            }
        });

        // The adapter gets the same list reference and treats null as zero rows.
        ProblemAdapter adapter = new ProblemAdapter(problems);
        listView.setAdapter(adapter);

        // Exactly one of the list and the empty container is visible: the placeholder appears when
        // problems is null or has no entries.
        if (problems != null && problems.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private class ProblemAdapter extends BaseAdapter {

        private final List<ServiceCenterBean.ProblemInfo> problems;

        ProblemAdapter(List<ServiceCenterBean.ProblemInfo> problems) {
            this.problems = problems;
        }

        @Override
        public int getCount() {
            return this.problems == null ? 0 : this.problems.size();
        }

        @Override
        public Object getItem(int position) {
            return getProblem(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProblemViewHolder viewHolder;
            // A new row uses the layout for the current orientation and stores its holder as the
            // tag; a recycled row reuses that holder.
            if (convertView == null) {
                if (GlobalConfig.screenType == ScreenType.SCREEN_LAND) {
                    convertView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_problem_land");
                } else {
                    convertView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_problem");
                }
                convertView.setEnabled(false);
                viewHolder = new ProblemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProblemViewHolder) convertView.getTag();
            }

            ServiceCenterBean.ProblemInfo problem = getProblem(position);
            viewHolder.titleText.setText(problem.getTitle());
            // Only the last row shows its bottom line; each bind resets it, since recycled rows
            // keep earlier visibility.
            viewHolder.bottomLine.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

            return convertView;
        }

        class ProblemViewHolder {

            TextView titleText;
            TextView bottomLine;

            /**
             * Looks up the title and bottom-line widgets once per inflated row.
             */
            ProblemViewHolder(View view) {
                titleText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_problem_text");
                bottomLine = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_tv_nomore");
            }
        }

        /**
         * Called by getView and getItem with positions below getCount, so they stay within the
         * list whenever it is non-null.
         */
        public ServiceCenterBean.ProblemInfo getProblem(int position) {
            return this.problems.get(position);
        }
    }
}
