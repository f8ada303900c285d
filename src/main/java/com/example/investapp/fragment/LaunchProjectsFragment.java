/*
 * Inflates the launched-projects tab and handles picks from a popup list of project criteria. A
 * pick dismisses and discards the popup. It then stores the criterion in the ProjectFilter slot
 * that matches its runtime type and calls projectList.onRefresh. initPopupWindowView builds a
 * fresh full-width popup around any adapter on each call and leaves showing it to the caller.
 * setUserVisibleHint logs whether the view exists each time visibility changes.
 */
package com.example.investapp.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.investapp.R;
import com.example.investapp.adapter.CallListSortAdapter;
import com.example.investapp.adapter.ProjectsListAdapter;
import com.example.investapp.entity.Project;
import com.example.investapp.filter.Criteria;
import com.example.investapp.filter.ProjectFilter;
import com.example.investapp.filter.ProjectRateCriteria;
import com.example.investapp.filter.ProjectStatusCriteria;
import com.example.investapp.filter.ProjectTypeCriteria;
import com.example.investapp.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class LaunchProjectsFragment extends Fragment implements CallListSortAdapter.ClickListener{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Adapter and backing list for the launched projects shown in projectList.
     */
    private ProjectsListAdapter launchprojectsListAdapter;

    private List<Project> launchprojects = new ArrayList<Project>();

    private BaseListView<Project> projectList;

    private CallListSortAdapter status_adapter;
    private CallListSortAdapter type_adapter;
    private CallListSortAdapter rate_adapter;

    /**
     * Picked criteria go into its three typed slots. Each pick replaces the previous pick of the
     * same kind.
     */
    private ProjectFilter filter = new ProjectFilter();

    //筛选
    private PopupWindow popupwindow;

    /**
     * Reassigned on every onCreateView, because this fragment does not cache its view.
     */
    private View view;

    public LaunchProjectsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LaunchProjectsFragment.
     */
    public static LaunchProjectsFragment newInstance(String param1, String param2) {
        LaunchProjectsFragment fragment = new LaunchProjectsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // Arguments are kept with the fragment and read back in onCreate.
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //因为此时view还没有初始化，不能获取view解析里面的控件

        if (getArguments() != null) {
            // Read only when arguments exist; otherwise both fields stay null.
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * Inflates a fresh view on each call, unlike ContactsFragment, which reuses a cached view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.projects_tab_launch, container, false);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Pagers can call this before onCreateView, so getView may still be null. The two log
        // lines record which case happened.
        super.setUserVisibleHint(isVisibleToUser);

        if (getView() != null) {
            Log.i("YYYYYYYYYYYYYYY", "Y");
        }else{
            Log.i("NNNNNNNNNNNNNNN", "N");
        }
    }

    @Override
    public void onItemClick(Criteria selectItem) {
        // The popup is dismissed and set to null before the filter changes, so the next open
        // builds a new one.
        if (popupwindow != null && popupwindow.isShowing()){
            popupwindow.dismiss();
            popupwindow = null;
        }
        // The runtime type picks the slot. A Criteria of any other kind is stored nowhere but
        // still triggers the refresh.
        if (selectItem instanceof ProjectTypeCriteria){
            filter.setProjectTypeCriteria((ProjectTypeCriteria) selectItem);
        }else if (selectItem instanceof ProjectRateCriteria){
            filter.setProjectRateCriteria((ProjectRateCriteria) selectItem);
        }else if (selectItem instanceof ProjectStatusCriteria){
            filter.setProjectStatusCriteria((ProjectStatusCriteria) selectItem);
        }


        refresh();
    }

    /**
     * Delegates to projectList, which runs its own refresh.
     */
    public void refresh(){
        projectList.onRefresh();
    }


    /**
     * Builds a new popup around the given adapter on every call, replacing the popupwindow
     * reference; the caller must show it.
     */
    public void initPopupWindowView(ListAdapter baseAdapter) {
        // 获取自定义布局文件pop_list_view.xml的视图
        View customView = getActivity().getLayoutInflater().inflate(R.layout.pop_list_view,
                null, false);
        ListView sortListView = (ListView) customView.findViewById(R.id.list_sort_call);
        sortListView.setAdapter(baseAdapter);

        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Overrides the wrap-content sizes passed to the constructor: full width, height fitting
        // the list.
        popupwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 自定义view添加触摸事件
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch reaching the popup's own view dismisses and discards it. Returning
                // false leaves the event unconsumed.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }

                return false;
            }
        });


    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
