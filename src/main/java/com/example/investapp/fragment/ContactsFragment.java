/*
 * Shows the current user's friends in a pull-to-refresh list. A header row counts pending friend
 * requests, and a popup offers four sort options. onCreateView builds the view only once and
 * afterwards just detaches the cached view from its old parent. Each refresh loads the request
 * count, the friends and four project counts per friend in NetAsyncTask's doInBack. onPost then
 * replaces the list and reapplies the remembered sort through refreshContacts. Choosing a popup
 * option sorts contacts in place, largest first, and remembers that choice for later refreshes.
 */
package com.example.investapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.adapter.CallListSortAdapter;
import com.example.investapp.adapter.ContactsListAdapter;
import com.example.investapp.app.AddFriendActivity;
import com.example.investapp.app.NewFriendActivity;
import com.example.investapp.entity.Contact;
import com.example.investapp.filter.ContactCriteria;
import com.example.investapp.filter.ContactFilter;
import com.example.investapp.filter.Criteria;
import com.example.investapp.filter.sort.SortByCompleteNumber;
import com.example.investapp.filter.sort.SortByInviteNumber;
import com.example.investapp.filter.sort.SortByInvolveNumber;
import com.example.investapp.filter.sort.SortByLaunchNumber;
import com.example.investapp.service.ProjectService;
import com.example.investapp.service.chat.AddRequestService;
import com.example.investapp.service.chat.CacheService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.AVOSUtils;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.Utils;
import com.example.investapp.view.xlist.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsFragment extends BackHandledFragment implements XListView.IXListViewListener, CallListSortAdapter.ClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Text in the header row showing the pending-request count, written by both onPost and
     * refreshContacts.
     */
    private TextView messageNum;
    /**
     * Tip area in the header row that refreshContacts hides at zero requests and shows otherwise.
     */
    private View msgTipsView;

    /**
     * Sorted in place before notifyDataSetChanged. After a refresh it points at the same list
     * object that was passed to updateDatas.
     */
    private List<Contact> contacts = new ArrayList<>();
    private ContactFilter filter = new ContactFilter();
    /**
     * Last sort type picked. It stays null until the user chooses one, and null makes
     * refreshContacts keep the loaded order.
     */
    private ContactCriteria.ContactCriteriaType contactCriteriaType = null;

    private ContactsListAdapter contactsAdapter;



    private XListView contactsList;

    //筛选
    private CallListSortAdapter sortAdapter;
    /**
     * Rebuilt by initPopupWindowView on each open. Item picks and touches on the popup dismiss it
     * and set it to null; the sort button only dismisses it.
     */
    private PopupWindow popupwindow;
    /**
     * Cached root view, so the list, adapters and listeners survive repeated onCreateView calls.
     */
    private View view;

    public ContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactsFragment.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments are kept with the fragment and read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    //  onCreate 方法同样也不能去做 view 的初始化，因为此刻 view 还没有被创建，如果想在此刻初始化 view 的话，得到的会是一个 null 值。


        if (getArguments() != null) {
            // Read only when arguments exist; otherwise both fields stay null.
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null){
            // Runs only the first time, so the set-up below and the first onRefresh happen once
            // per cached view.
            view = inflater.inflate(R.layout.fragment_contacts, container, false);

            // Options in popup order, all unselected. The type, not the label, decides the
            // comparator in onItemClick.
            List<Criteria> items = new ArrayList<>();
            items.add(new ContactCriteria("发起项目最多",false, ContactCriteria.ContactCriteriaType.launchMax));
            items.add(new ContactCriteria("参与项目最多",false, ContactCriteria.ContactCriteriaType.involveMax));
            items.add(new ContactCriteria("完成投资项目最多",false, ContactCriteria.ContactCriteriaType.completeMax));
            items.add(new ContactCriteria("邀请我项目最多",false, ContactCriteria.ContactCriteriaType.inviteMax));
            // The adapter reports picks back through this fragment's onItemClick.
            sortAdapter = new CallListSortAdapter(getActivity(), items);
            sortAdapter.setListener(this);

            ImageButton addcontactbtn = (ImageButton) view.findViewById(R.id.addcontactbtn);
            addcontactbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            TextView sortbtn = (TextView) view.findViewById(R.id.sortbtn);
            // Handles only ACTION_UP. An open popup is dismissed; otherwise a fresh popup is built
            // around the same sortAdapter and shown below the button. Returning true consumes
            // every touch event on the button.
            sortbtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP){
                        if (popupwindow != null && popupwindow.isShowing()){
                            popupwindow.dismiss();
                        }else {
                            initPopupWindowView(sortAdapter);
                            // Offsets 0, 0 place the popup directly below the button's lower-left
                            // corner.
                            popupwindow.showAsDropDown(v, 0, 0);
                        }
                    }
                    return true;
                }
            });

            contactsAdapter = new ContactsListAdapter(getActivity(),contacts);
            contactsList = (XListView) view.findViewById(R.id.contacts_list);
            // Pulling down calls onRefresh. Loading more is turned off, which is why onLoadMore is
            // empty.
            contactsList.setPullRefreshEnable(true);
            contactsList.setPullLoadEnable(false);
            contactsList.setXListViewListener(this);
            //未处理申请显示处理
            View contact_head_item = inflater.inflate(R.layout.contact_list_head_item,null);
            // Looked up in the header row, not in the fragment layout, because the header is
            // inflated separately.
            msgTipsView = contact_head_item.findViewById(R.id.msgTips);
            messageNum = (TextView) contact_head_item.findViewById(R.id.message_num);
            // Tapping the header opens the request screen. It is started through the activity with
            // request code 1, so the result goes to the activity's onActivityResult, not to this
            // fragment.
            contact_head_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewFriendActivity.class);
                    getActivity().startActivityForResult(intent,1);
                }
            });
            contactsList.addHeaderView(contact_head_item);

            contactsList.setAdapter(contactsAdapter);
            // First load; every later pull-to-refresh runs the same path.
            onRefresh();
        }else {
            // The cached view can still be attached to the container from an earlier onCreateView.
            // Detaching it lets the framework add it again without a "child already has a parent"
            // error.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment resumes, not only on the first creation.
        Utils.setContactTip();
    }

    @Override
    public void onRefresh() {
        // Network work runs in doInBack and UI updates in onPost. The task's own fields carry the
        // results from one to the other.
        new NetAsyncTask(getActivity(),false) {
            List<AVUser> friends;
            List<Contact> sortUsers;
            int unhandledCount = 0;
            @Override
            protected void doInBack() throws Exception {
                // If this step or any later one fails, onPost gets a non-null exception. It then
                // only shows a toast and leaves the list unchanged.
                unhandledCount = AddRequestService.countOfUnhandleRequests();
                friends = UserService.findFriends();
                // Friends are cached and their ids recorded before conversion to Contact objects.
                CacheService.registerUsers(friends);
                CacheService.setFriendIds(AVOSUtils.getObjectIds(friends));
                sortUsers = UserService.convertAVUser(friends);
                // Four count queries per friend, run one after another, so refresh time grows with
                // the number of friends.
                for (Contact contact : sortUsers) {
                    contact.setNumberOfInvolve(ProjectService.getCountOfInvolvedProjectsByUser(contact.getInnerUser()));
                    contact.setNumberOfLaunch(ProjectService.getCountOfLaunchedProjectsByUser(contact.getInnerUser()));
                    contact.setNumberOfComplete(ProjectService.getCountOfCompleteProjectsByUser(contact.getInnerUser()));
                    contact.setNumberOfInvite(ProjectService.getCountOfInviteProjectsByUser(contact.getInnerUser()));
                }
            }

            @Override
            protected void onPost(Exception e) {
                // Runs on both success and failure, so the pull-refresh state always ends.
                contactsList.stopRefresh();
                if (e != null) {
                    Utils.toast(ctx, e.getMessage());
                }else {
                    // Counts up to 99 are shown as is. Above that the text is shrunk to size 8 and
                    // reads "99+", e.g. 150 gives "99+". refreshContacts then sets the text again.
                    if (unhandledCount <= 99) {
                        messageNum.setText("" + unhandledCount);
                    } else {
                        messageNum.setTextSize(8);
                        messageNum.setText("99+");
                    }
                    // The adapter gets the new list before contacts is pointed at it, so
                    // refreshContacts sorts that same list object in place.
                    contactsAdapter.updateDatas(sortUsers);
                    contacts = sortUsers;
                    refreshContacts(unhandledCount);
                }
            }
        }.execute();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(Criteria selectItem) {
        // Dismisses and discards any open popup, sorts contacts in place by the picked type, and
        // remembers the type so the next refresh keeps this order.
        if (popupwindow != null && popupwindow.isShowing()){
            popupwindow.dismiss();
            popupwindow = null;
        }
        // One comparator per type, each largest first. For example, involveMax with involve counts
        // 1, 4, 2 gives 4, 2, 1.
        if(((ContactCriteria)selectItem).getContactCriteriaType() == ContactCriteria.ContactCriteriaType.launchMax)
            Collections.sort(contacts,new SortByLaunchNumber());
        else if (((ContactCriteria)selectItem).getContactCriteriaType() == ContactCriteria.ContactCriteriaType.involveMax)
            Collections.sort(contacts,new SortByInvolveNumber());
        else if (((ContactCriteria)selectItem).getContactCriteriaType() == ContactCriteria.ContactCriteriaType.completeMax)
            Collections.sort(contacts,new SortByCompleteNumber());
        else if (((ContactCriteria)selectItem).getContactCriteriaType() == ContactCriteria.ContactCriteriaType.inviteMax)
            Collections.sort(contacts,new SortByInviteNumber());
        // Stored after sorting; refreshContacts reads it after each reload.
        contactCriteriaType = ((ContactCriteria)selectItem).getContactCriteriaType();
        // The list was reordered in place, so only a redraw is needed.
        contactsAdapter.notifyDataSetChanged();
    }


    /**
     * Re-sorts by the remembered type and updates the request tip: hidden at zero pending
     * requests, shown with the count (above 99 as "99+") otherwise.
     */
    public void refreshContacts(int unhandledCount){
        // A null type (nothing picked yet) matches no branch and leaves the order as loaded.
        if (contactCriteriaType == ContactCriteria.ContactCriteriaType.launchMax)
            Collections.sort(contacts,new SortByLaunchNumber());
        else if (contactCriteriaType == ContactCriteria.ContactCriteriaType.involveMax)
            Collections.sort(contacts,new SortByInvolveNumber());
        else if (contactCriteriaType == ContactCriteria.ContactCriteriaType.completeMax)
            Collections.sort(contacts, new SortByCompleteNumber());
        else if (contactCriteriaType == ContactCriteria.ContactCriteriaType.inviteMax)
            Collections.sort(contacts, new SortByInviteNumber());
        contactsAdapter.notifyDataSetChanged();
        // At zero the tip is hidden, but the text is still reset to "0".
        if (unhandledCount == 0){
            msgTipsView.setVisibility(View.GONE);
            messageNum.setText("0");
        }else{
            msgTipsView.setVisibility(View.VISIBLE);
            // For example, 42 shows "42", while 100 shows "99+".
            messageNum.setText(unhandledCount <= 99 ? "" + unhandledCount : "99+");
        }
    }


    /**
     * Builds a new popup around the given adapter on every call. Showing it is left to the caller,
     * which passes sortAdapter.
     */
    public void initPopupWindowView(ListAdapter baseAdapter) {
        // 获取自定义布局文件pop_list_view.xml的视图
        View customView = getActivity().getLayoutInflater().inflate(R.layout.pop_list_view,
                null, false);
        ListView sortListView = (ListView) customView.findViewById(R.id.list_sort_call);
        sortListView.setAdapter(baseAdapter);

        // These sizes are overridden right away by the setWidth and setHeight calls below.
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // full width, height fitting the list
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
