/*
 * Shows the signed-in user's projects in one paging list with two tabs: projects they created and
 * projects they take part in. Three header dropdowns narrow the list by industry, rating and
 * status. Each dropdown is a PopupWindow built by initPopupWindowView over a CallListSortAdapter;
 * picking an entry calls back onItemClick, which writes the choice into the shared ProjectFilter
 * and refreshes. The two DataFactory fields read that same filter when BaseListView pages in data
 * through ProjectService, and switching tabs rebinds the list to the matching factory and adapter.
 * Only one popup exists at a time, held in popupwindow and shared by every header, the back
 * handler and the item callback.
 */
package com.example.investapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.adapter.CallListSortAdapter;
import com.example.investapp.adapter.ProjectsListAdapter;
import com.example.investapp.app.ProjectNewInfoActivity;
import com.example.investapp.app.SearchProjectActivity;
import com.example.investapp.entity.Project;
import com.example.investapp.filter.Criteria;
import com.example.investapp.filter.ProjectFilter;
import com.example.investapp.filter.ProjectRateCriteria;
import com.example.investapp.filter.ProjectStatusCriteria;
import com.example.investapp.filter.ProjectTypeCriteria;
import com.example.investapp.service.ProjectService;
import com.example.investapp.view.BaseListView;
import com.example.investapp.view.GestureListener;

import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends BackHandledFragment implements CallListSortAdapter.ClickListener {

    /**
     * Bundle keys written by newInstance and read back by onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Filled from the arguments in onCreate; they stay null when the fragment was built without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Root view kept on the fragment instance, so later onCreateView calls reuse the list,
     * adapters and filter instead of rebuilding them.
     */
    private View view;
    private PopupWindow popupwindow;
    private BaseListView<Project> projectList;
    /**
     * One adapter per tab, each given its own backing list in onCreateView.
     */
    private ProjectsListAdapter launchprojectsListAdapter;
    private ProjectsListAdapter involvedprojectsListAdapter;
    private List<Project> launchprojects = new ArrayList<Project>();
    private List<Project> involvedprojects = new ArrayList<Project>();
    private TextView all_field;
    private TextView project_quality;
    private TextView project_status;
    /**
     * One adapter per header, built once in onCreateView and reused by every popup opened for that
     * header.
     */
    private CallListSortAdapter type_adapter;
    private CallListSortAdapter rate_adapter;
    private CallListSortAdapter status_adapter;

    private RadioGroup radioGroup;
    /**
     * Set whenever the involved tab is shown through the tab listener or the right gesture; it is
     * read only in ProjectGestureListener.right.
     */
    private boolean involvedLoaded = false;

    /**
     * Holds the three current criteria. onCreateView installs the first entry of each option list
     * before the first load.
     */
    private ProjectFilter filter = new ProjectFilter();

    // The factories read the filter field each time data is fetched, so filter changes take
    // effect on the next refresh without calling init again.
    private final BaseListView.DataFactory<Project> launchedProjects = new BaseListView.DataFactory<Project>() {
        @Override
        public List<Project> getDatas(int skip, int limit, List<Project> currentDatas)
                throws Exception {
            return ProjectService.getMyProjects(skip, limit, filter);
        }
    };
    private final BaseListView.DataFactory<Project> involvedProjects = new BaseListView.DataFactory<Project>() {
        @Override
        public List<Project> getDatas(int skip, int limit, List<Project> currentDatas)
                throws Exception {
            return ProjectService.getInvolvedProjects(skip, limit, AVUser.getCurrentUser(), filter);
        }
    };

    private int checkedTabId = 0;

    /**
     * Arrow icons at the end of each header: updrawable while that header's popup is open,
     * downdrawable otherwise.
     */
    private Drawable updrawable;
    private Drawable downdrawable;

    /**
     * Mirrors the selected tab as "launched" or "involved" and is passed to SearchProjectActivity
     * under the key "config".
     */
    private String config = "launched";


    /**
     * Returns true only when it closed an open popup, so the back press goes no further; otherwise
     * it returns false and the host handles it. It resets all three headers to the idle color and
     * down arrow but leaves popupwindow set, so the next header tap finds it not showing and
     * builds a fresh one.
     */
    public boolean onBackPressed() {
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
            all_field.setTextColor(0xFF9C9C9C);
            project_quality.setTextColor(0xFF9C9C9C);
            project_status.setTextColor(0xFF9C9C9C);
            all_field.setCompoundDrawables(null, null, downdrawable, null);
            project_quality.setCompoundDrawables(null, null, downdrawable, null);
            project_status.setCompoundDrawables(null, null, downdrawable, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores both strings in the argument bundle, which the system keeps when it recreates the
     * fragment through the empty constructor.
     */
    public static ProjectFragment newInstance(String param1, String param2) {
        ProjectFragment fragment = new ProjectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ProjectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was made with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The whole screen is built only on the first call; later calls take the else branch and
        // return the cached view.
        if(view == null)
        {
            view = inflater.inflate(R.layout.fragment_project, container, false);

            updrawable = getActivity().getResources().getDrawable(R.drawable.ic_triangle_up);
            // setCompoundDrawables draws with the drawable's own bounds, so each icon gets its
            // intrinsic size here once, before any header uses it.
            updrawable.setBounds(0, 0, updrawable.getMinimumWidth(), updrawable.getMinimumHeight());
            downdrawable = getActivity().getResources().getDrawable(R.drawable.down_arrow);
            downdrawable.setBounds(0, 0, downdrawable.getMinimumWidth(), downdrawable.getMinimumHeight());


            all_field = (TextView) view.findViewById(R.id.all_field);
            // Id of the created tab button, used below to check it as the starting tab.
            View createdToggle = view.findViewById(R.id.created);
            projectList = (BaseListView) view.findViewById(R.id.projects_list);
            launchprojectsListAdapter = new ProjectsListAdapter(getActivity());
            involvedprojectsListAdapter = new ProjectsListAdapter(getActivity());

            launchprojectsListAdapter.setDatas(launchprojects);
            involvedprojectsListAdapter.setDatas(involvedprojects);



            // Industry options: a first entry marked selected with a null type, then one entry per
            // ProjectType value in enum order.
            List<Criteria> items = new ArrayList<Criteria>();

            items.add(new ProjectTypeCriteria("所有行业", true, null));
            for (Project.ProjectType pt : Project.ProjectType.values()) {
                items.add(new ProjectTypeCriteria(pt.getLabel(), false, pt));
            }


            // Index 0 is the entry created as selected, so the filter starts in step with what the
            // list shows as chosen.
            filter.setProjectTypeCriteria((ProjectTypeCriteria)items.get(0));
            type_adapter = new CallListSortAdapter(getActivity(), items);
            type_adapter.setListener(this);



            // Rating options, seven in all: -1 for the first entry, 1 through 5 for the star
            // levels and 0 for the last entry. The 7 passed when this popup opens matches this
            // count.
            List<Criteria> items_rate = new ArrayList<Criteria>();
            items_rate.add(new ProjectRateCriteria("所有质量", true, -1));
            items_rate.add(new ProjectRateCriteria("一星", false, 1));
            items_rate.add(new ProjectRateCriteria("二星", false, 2));
            items_rate.add(new ProjectRateCriteria("三星", false, 3));
            items_rate.add(new ProjectRateCriteria("四星", false, 4));
            items_rate.add(new ProjectRateCriteria("五星", false, 5));
            items_rate.add(new ProjectRateCriteria("判断保留", false, 0));

            filter.setProjectRateCriteria((ProjectRateCriteria)items_rate.get(0));
            rate_adapter = new CallListSortAdapter(getActivity(), items_rate);
            rate_adapter.setListener(this);

            // Status options follow the industry pattern: a selected first entry with a null
            // status, then one per ProjectStatus value.
            List<Criteria> items_status  = new ArrayList<Criteria>();
            items_status.add(new ProjectStatusCriteria("所有状态", true, null));
            for (Project.ProjectStatus ps : Project.ProjectStatus.values())
            {
                items_status.add(new ProjectStatusCriteria(ps.getLabel(), false, ps));
            }


            filter.setProjectStatusCriteria((ProjectStatusCriteria)items_status.get(0));
            status_adapter = new CallListSortAdapter(getActivity(), items_status);
            status_adapter.setListener(this);




            // Handles every touch event and returns true, so the header consumes it; only
            // ACTION_UP toggles the popup. Because popupwindow is shared, an up event while
            // another header's popup is open closes that popup and leaves this one closed.
            all_field.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                            all_field.setTextColor(0xFF9C9C9C);
                            all_field.setCompoundDrawables(null, null, downdrawable, null);
                        } else {
                            // initPopupWindowView replaces popupwindow before showAsDropDown uses
                            // it, and the popup opens 1 px below the header.
                            initPopupWindowView(type_adapter, true, 6);
                            popupwindow.showAsDropDown(v, 0, 1);
                            all_field.setTextColor(0xFF257CC5);
                            all_field.setCompoundDrawables(null, null, updrawable, null);
                        }
                    }


                    // Runs for every event, ACTION_DOWN included, so the other two headers return
                    // to the idle look as soon as this one is pressed.
                    project_quality.setTextColor(0xFF9C9C9C);
                    project_status.setTextColor(0xFF9C9C9C);
                    project_quality.setCompoundDrawables(null, null, downdrawable, null);
                    project_status.setCompoundDrawables(null, null, downdrawable, null);
                    return true;
                }
            });


            project_quality = (TextView) view.findViewById(R.id.project_quality);
            // Same toggle as the industry header, with the rating adapter and a seven-row height.
            project_quality.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                            project_quality.setTextColor(0xFF9C9C9C);
                            project_quality.setCompoundDrawables(null, null, downdrawable, null);
                        } else {
                            initPopupWindowView(rate_adapter, true, 7);
                            popupwindow.showAsDropDown(v, 0, 1);
                            project_quality.setTextColor(0xFF257CC5);
                            project_quality.setCompoundDrawables(null, null, updrawable, null);
                        }
                    }

                    all_field.setTextColor(0xFF9C9C9C);
                    project_status.setTextColor(0xFF9C9C9C);
                    all_field.setCompoundDrawables(null, null, downdrawable, null);
                    project_status.setCompoundDrawables(null, null, downdrawable, null);

                    return true;
                }
            });

            project_status = (TextView) view.findViewById(R.id.project_status);
            // Same toggle again for status, sized to five rows.
            project_status.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                            project_status.setTextColor(0xFF9C9C9C);
                            project_status.setCompoundDrawables(null, null, downdrawable, null);
                        } else {
                            initPopupWindowView(status_adapter, true, 5);
                            popupwindow.showAsDropDown(v, 0, 1);
                            project_status.setTextColor(0xFF257CC5);
                            project_status.setCompoundDrawables(null, null, updrawable, null);
                        }
                    }

                    all_field.setTextColor(0xFF9C9C9C);
                    project_quality.setTextColor(0xFF9C9C9C);
                    all_field.setCompoundDrawables(null, null, downdrawable, null);
                    project_quality.setCompoundDrawables(null, null, downdrawable, null);

                    return true;
                }
            });




            // Binds the created-projects factory and adapter first, so the list starts on that
            // tab; refresh then loads its first page.
            projectList.init(launchedProjects, launchprojectsListAdapter);

            refresh();

            radioGroup = (RadioGroup) view.findViewById(R.id.myprojects_tab);
            // The listener is attached only after this check, so checking the tab here does not
            // run it and the list is not loaded a second time.
            radioGroup.check(createdToggle.getId());

            radioGroup.setOnCheckedChangeListener(new RadioGroup.
                    OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup_, int checkedId) {
                    // Tab ids are looked up from view on each change; an id matching neither tab
                    // only updates checkedTabId.
                    if (view.findViewById(R.id.created).getId() == checkedId) {
                        // Switching back to the created tab rebinds the list and reloads it, so a
                        // filter picked on the other tab applies here too.
                        projectList.init(launchedProjects, launchprojectsListAdapter);
                        refresh();

                        config = "launched";

                    } else if (view.findViewById(R.id.involved).getId() == checkedId) {

                        // Every switch rebinds the list to the involved adapter and reloads it, so
                        // a filter picked on the other tab applies here too; it also sets involvedLoaded.
                        projectList.init(involvedProjects, involvedprojectsListAdapter);
                        refresh();
                        involvedLoaded = true;


                        config = "involved";

                    }

                    // checkedTabId is set only here, so it stays 0 until the user first switches tabs.
                    // The gesture handlers compare it against the tab ids.
                    checkedTabId = checkedId;

                }
            });


            ImageButton addprojbtn = (ImageButton) view.findViewById(R.id.add_project);
            addprojbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProjectNewInfoActivity.class);
                    // Started through the activity, so the result for request code 1 arrives in
                    // the activity's onActivityResult, not in this fragment.
                    getActivity().startActivityForResult(intent,1);
                }
            });



            ImageButton searchprojbtn = (ImageButton) view.findViewById(R.id.searchprojbtn);
            searchprojbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchProjectActivity.class);

                    // Tells the search screen which tab is active through the "config" extra.
                    Bundle bundle = new Bundle();
                    bundle.putString("config",config);
                    intent.putExtras(bundle);

                    getActivity().startActivity(intent);
                }
            });

        }else
        {
            // The cached view may still be attached to the container from an earlier call;
            // detaching it avoids the IllegalStateException the framework throws when adding a
            // view that already has a parent.
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null)
                parent.removeView(view);
        }


        return view;

    }



    /**
     * Called by all three CallListSortAdapters when an entry is picked. It closes the popup and
     * drops the reference, then routes the criteria by its runtime type to the matching filter
     * slot and header label. An item of none of these types changes nothing but still triggers the
     * refresh, which reloads whichever tab the list is bound to.
     */
    public void onItemClick(Criteria selectItem)
    {
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
            all_field.setTextColor(0xFF9C9C9C);
            project_quality.setTextColor(0xFF9C9C9C);
            project_status.setTextColor(0xFF9C9C9C);
            all_field.setCompoundDrawables(null, null, downdrawable, null);
            project_quality.setCompoundDrawables(null, null, downdrawable, null);
            project_status.setCompoundDrawables(null, null, downdrawable, null);
            popupwindow =null;

        }
        if(selectItem instanceof ProjectTypeCriteria)
        {
            filter.setProjectTypeCriteria((ProjectTypeCriteria)selectItem);
            all_field.setText(selectItem.getName());
        }
        else if(selectItem instanceof ProjectRateCriteria)
        {
            filter.setProjectRateCriteria((ProjectRateCriteria)selectItem);
            project_quality.setText(selectItem.getName());
        }
        else if(selectItem instanceof ProjectStatusCriteria)
        {
            filter.setProjectStatusCriteria((ProjectStatusCriteria)selectItem);
            project_status.setText(selectItem.getName());
        }

        refresh();
    }


    /**
     * Builds a new popup on every call and stores it in popupwindow, replacing any earlier one.
     * When isMaxHeight is set, the adapter must hold at least itemCount items, because getView is
     * called for each index below itemCount. The callers pass 6 for industry, 7 for rating and 5
     * for status; the rating list has exactly 7 entries, so all of them fit.
     */
    public void initPopupWindowView(ListAdapter baseAdapter, boolean isMaxHeight, int itemCount) {
        View customView = getActivity().getLayoutInflater().inflate(R.layout.pop_list_view, null, false);
        ListView sortListView = (ListView) customView.findViewById(R.id.list_sort_call);

        int totalHeight = 0;
        if(isMaxHeight){
            // Size the list to fit the first itemCount items
            for(int i = 0; i < itemCount; i++) {
                // Each row is inflated fresh with no recycled view, and measure(0, 0) asks for its
                // natural size under unspecified specs. For example, 40 px rows with 1 px dividers
                // give 6 × 41 = 246 px for the industry list.
                View itemView = baseAdapter.getView(i, null, sortListView);
                itemView.measure(0, 0);
                int list_child_item_height = itemView.getMeasuredHeight() + sortListView.getDividerHeight();
                totalHeight +=list_child_item_height;
            }

            ViewGroup.LayoutParams params = sortListView.getLayoutParams();
            // The list is sized to itemCount rows; any further rows stay reachable by scrolling.
            params.height  = totalHeight;
            sortListView.setLayoutParams(params);

        }

        sortListView.setAdapter(baseAdapter);

        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // These calls replace the WRAP_CONTENT sizes passed to the constructor, so the popup's
        // root view spans the space below the anchor around the list.
        popupwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupwindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);


        // A touch that reaches the popup's root view closes it, resets all headers and clears
        // popupwindow; returning false leaves the event unconsumed.
        customView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    all_field.setTextColor(0xFF9C9C9C);
                    project_quality.setTextColor(0xFF9C9C9C);
                    project_status.setTextColor(0xFF9C9C9C);
                    all_field.setCompoundDrawables(null, null, downdrawable, null);
                    project_quality.setCompoundDrawables(null, null, downdrawable, null);
                    project_status.setCompoundDrawables(null, null, downdrawable, null);
                    popupwindow =null;

                }
                return false;
            }
        });

    }

    /**
     * Every filter pick and tab switch funnels through here to projectList.onRefresh.
     */
    public void refresh()
    {
        projectList.onRefresh();
    }

    /**
     * Swipe handler that rebinds the list to the tab recorded in checkedTabId. left only rebinds
     * the created list without reloading it; right also loads the involved list the first time.
     */
    private class ProjectGestureListener extends GestureListener {
        public ProjectGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean left() {
            Log.i("LLLLLLLLLLLLLLLLLLLLL", "LEFT");


            // checkedTabId is 0 until the first tab switch, so this branch matches no tab before
            // then.
            if(view.findViewById(R.id.created).getId() == checkedTabId)
            {

                projectList.init(launchedProjects, launchprojectsListAdapter);
            }
            // The rebinding runs first, then the result of GestureListener.left is returned
            // unchanged.
            return super.left();
        }

        @Override
        public boolean right() {
            Log.i("rrrrrrrrrrrrrrrrrrr", "LEFT");
            if(view.findViewById(R.id.involved).getId() == checkedTabId)
            {
                // Follows the same first-time rule as the tab listener and shares the involvedLoaded flag
                // with it, so only one of the two paths triggers the first refresh of the involved
                // list.
                if(!involvedLoaded)
                {
                    projectList.init(involvedProjects, involvedprojectsListAdapter);
                    refresh();
                    involvedLoaded = true;
                }
                else
                {

                    // Later swipes only rebind the adapter and keep the rows already loaded.
                    projectList.init(involvedProjects, involvedprojectsListAdapter);


                }
            }
            return super.right();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
