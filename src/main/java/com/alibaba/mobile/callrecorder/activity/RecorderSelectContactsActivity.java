/*
 * Lets the user pick which phone contacts to record. Contacts are read from the system Contacts
 * provider and marked selected when their id is already stored in the recorder's provider table.
 * They are shown in a RecyclerView with selected contacts sorted first and two title rows
 * inserted. Each onResume reloads the stored ids before the contact list, because the adapter
 * reads those ids while building its items. Tapping a contact only flips an in-memory flag; the
 * done button replaces the stored set by deleting all rows and inserting one per selected item,
 * while back finishes without saving.
 */
package com.alibaba.mobile.callrecorder.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobile.callrecorder.R;
import com.alibaba.mobile.callrecorder.provider.RecorderProvider;
import com.alibaba.mobile.callrecorder.view.MutilButtonTitle;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.IconTextView;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择要录音的联系人界面
 */
@Route(path = "/module/callrecorder/selectContacts")
public class RecorderSelectContactsActivity extends BaseActivity {
	private RecyclerView recyclerView;

	private SelectContactsAdapter adapter;
	private MutilButtonTitle titleBar;
	/**
	 * Ids read from the recorder provider's contact_id column; null when the query returns no
	 * cursor, which makes every contact load as unselected.
	 */
	private List<Integer> selectedContactIds;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化界面
		initViews();
	}

	@Override
	protected void onResume() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		super.onResume();

		// 加载列表数据
		try {
			// Order matters: selectedContactIds must be filled before adapter.loadContacts
			// consults it. A failure in either call is only logged, and the adapter is still
			// attached below with whatever items it already holds.
			loadSelectedContacts();
			adapter.loadContacts();
		} catch (Throwable th) {
			Log.e("RecorderSettingsA", "load data exception " + th.getMessage());
		}

		// Setting the adapter on each resume makes the list rebind from the freshly rebuilt items.
		recyclerView.setAdapter(adapter);
	}

	// 初始化界面
	private void initViews() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);

		this.setContentView(R.layout.recorder_select_contacts);

		titleBar = (MutilButtonTitle) findViewById(R.id.sr_select_contact_title_bar);
		titleBar.setTitleText(R.string.action_selection_contacts);
		initTitleBar();

		adapter = new SelectContactsAdapter(this);
		recyclerView = ((RecyclerView) findViewById(R.id.lv_list));
    	recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	private void loadSelectedContacts() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		Cursor cursor;
		String[] projection = {"contact_id"};

		// Only contact_id is projected, so column 0 read below is that id.
		cursor = AppContext.getContext().getContentResolver().query(
				RecorderProvider.contactsRecordUri, projection, null, null, null);
		if (cursor != null) {
			int size = cursor.getCount();
			selectedContactIds = new ArrayList<Integer>(size);
			int contactId;
			while (cursor.moveToNext()) {
				contactId = cursor.getInt(0);
				selectedContactIds.add(contactId);
			}
			cursor.close();
		} else {
			selectedContactIds = null;
		}
	}

	// 保存适配器中已选择的联系人
	private void saveSelectedContacts() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (adapter != null && adapter.items != null) {
			List<SelectContactsAdapter.ContactItem> items = adapter.items;

			int size = adapter.items.size();

			// Title rows are also in items but are created unselected and have no toggle, so only
			// contact rows with selected true are written. An insert failure is logged and the
			// loop continues with the next item.
			for (int n = 0; n < size; n++) {
				if (items.get(n).selected) {
					ContentValues values = new ContentValues();

					values.put("contact_id", items.get(n).getContactId());
					try {
						AppContext.getContext().getContentResolver().insert(
								RecorderProvider.contactsRecordUri,
								values);
					} catch (Throwable th) {
						Log.e("RecorderSettingsA", "can clean select contacts exception " + th.getMessage());
					}
				}
			}
		}
	}

	// 清除所有已保存的联系人
	private void clearSelectedContacts() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		try {
			// Null selection arguments delete every stored row, so the save that follows acts as a
			// full replacement rather than a merge.
			AppContext.getContext().getContentResolver().delete(
					RecorderProvider.contactsRecordUri, null, null);
			} catch (Throwable th) {
				Log.e("RecorderSettingsA", "can clean select contacts exception " + th.getMessage());
			}
			
	}

	private void initTitleBar() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		if (titleBar != null) {
			// 返回按钮
			
			titleBar.setIconResIdByIndex(4,
					R.string.icon_back);
			// Each button gets its icon and its listener through the same index.
			titleBar.setListenerByIndex(4,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点击返回
							finish();
						}
					});
			// 完成按钮
			titleBar.setIconResIdByIndex(1,
					R.string.icon_safe);
			titleBar.setListenerByIndex(1,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing before saving makes deselected contacts drop out of
							// storage. When items is null nothing is deleted, so stored choices
							// survive a failed load, and the screen still closes.
							if (adapter != null && adapter.items != null) {
								// 清除所有选择
								clearSelectedContacts();
								// 点击完成
								saveSelectedContacts();
							}
							finish();
						}
					});
		}
	}

	private static class SelectContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
		private Context context;
		private RecorderSelectContactsActivity activity;
		private ArrayList<ContactItem> items;
		private static int TYPE_TOP_TITLE = 0;
		private static int TYPE_SELECTED_TITLE = 1;
		private static int TYPE_CONTACT = 3;
		/**
		 * After insertSectionTitles this is the list position of the selected-section title row;
		 * getItemViewType relies on it.
		 */
		private int selectedTitleIndex; //所有已选择联系人之后的一个位置

		public SelectContactsAdapter(RecorderSelectContactsActivity activity) {
			super();
			this.activity = activity;
			this.context = activity;
		}

		private void insertSectionTitles () {
			dex2jar0.b(dex2jar0.a() ? 1 : 0);
			if (items != null) {
				// Collections.sort is stable, so selected contacts move ahead in their provider
				// order and the rest keep theirs.
				Collections.sort(items, new SelectedFirstComparator());
				selectedTitleIndex = 0;
				// Finds the first position after the selected block. For [A✓,B✓,C,D] the check at
				// i=1 sets 2. If the last item is selected, meaning all are, the index becomes
				// total. With none selected it stays 0.
				int i = 0, total = items.size();
				for (; i < total; i++) {
					if (i + 1 < total) {
						if (items.get(i).selected) {
							if (!items.get(i + 1).selected) {
								selectedTitleIndex = i + 1;
							}
						}
					} else {
						if (items.get(i).selected) {
							selectedTitleIndex = i + 1;
						}
					}
				}
				ContactItem selectedTitle = new ContactItem();
				selectedTitle.setDisplayName(context.getResources().getString(R.string.select_contact_title1));
				selectedTitle.setType(TYPE_SELECTED_TITLE);
				// Continuing the example: inserting the section title S at 2 gives [A,B,S,C,D].
				// Adding the top title T at 0 gives [T,A,B,S,C,D], and the increment moves the
				// index to 3, where S now sits.
				items.add(selectedTitleIndex, selectedTitle);

				ContactItem title = new ContactItem();
				title.setDisplayName(context.getResources().getString(R.string.select_contact_title0));
				title.setType(TYPE_TOP_TITLE);
				items.add(0, title);
				selectedTitleIndex ++;

				// An index of 1 means the list starts [T,S,...] with nothing selected; the -100
				// marker on T makes TitleViewHolder.bind show the empty-text view.
				boolean isNoneSelected = (selectedTitleIndex == 1);
				if (isNoneSelected) {
					title.contactId = -100;
				}
			}
		}
		//根据列表获取该联系人是否被选中。
		private boolean isSelectedContact (int contactId) {
			dex2jar0.b(dex2jar0.a() ? 1 : 0);
			if (activity.selectedContactIds != null) {
				for (Integer integer : activity.selectedContactIds) {
					// The Integer is unboxed, so ids compare by value; the scan is linear for each
					// contact checked.
					if (integer == contactId) {
						return true;
					}
				}
			}
			return false;
		}
		//清除所有选择
		private void clearAllSelections () {
			dex2jar0.b(dex2jar0.a() ? 1 : 0);
			if (items != null) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					items.get(i).selected = false;
				}
				notifyDataSetChanged();
			}
		}

		public void loadContacts() {
			dex2jar0.b(dex2jar0.a() ? 1 : 0);
			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			int size = cur.getCount();
			ArrayList<ContactItem> list = new ArrayList<ContactItem>(size);
			int nameColumn = 0;
			int idColumn = 0 ;
			// Column indexes are looked up only when rows exist; with zero rows the loop never
			// runs, so the 0 defaults are never used.
			if (size > 0) {
				idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
				nameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			}
			while (cur.moveToNext()) {
				String displayName = cur.getString(nameColumn);
				int contactId = cur.getInt(idColumn);
				ContactItem item = new ContactItem();
				item.setDisplayName(displayName);
				item.setContactId(contactId);
				// Selection comes from activity.selectedContactIds, so loadSelectedContacts has to
				// run before this method.
				boolean isSelected = isSelectedContact(item.getContactId());
				item.setSelected(isSelected);
				list.add(item);
			}
			cur.close();
			// items must be assigned before insertSectionTitles, which sorts and extends
			// this.items in place.
			this.items = list;
			insertSectionTitles();
			this.notifyDataSetChanged();
		}

		@Override
		public void onClick(View view) {
			dex2jar0.b(dex2jar0.a() ? 1 : 0);
			Log.d("RecorderSettingsA", "onClick");
			// Only a title row's empty-text view has this adapter as its listener. Tapping it
			// unticks every item in memory and redraws, without touching storage.
			if (view.getId() == R.id.contact_null_text) {
				clearAllSelections();
			}
		}

		public static class ContactViewHolder extends RecyclerView.ViewHolder {
			TextView displayNameView;
			IconTextView checkIcon;
			ContactItem item;

			public ContactViewHolder(View itemView) {
				super(itemView);
				displayNameView = (TextView) itemView.findViewById(R.id.contract_display_name);
				checkIcon = (IconTextView) itemView.findViewById(R.id.check_contract_display_name);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dex2jar0.b(dex2jar0.a() ? 1 : 0);
						// item stays null until bind. The new state is the inverse of the icon
						// currently shown, and only this row is redrawn; the list is not re-sorted
						// until the next load.
						if (item != null) {
							boolean isChecked = isChecked();
							item.setSelected(!isChecked);
							updateCheckIcon();
						}
					}
				});
			}

			public void bind(ContactItem contactItem) {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				item = contactItem;
				displayNameView.setText(contactItem.getDisplayName());
				updateCheckIcon();
			}

			private boolean isChecked () {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				boolean isChecked = false;
				if (checkIcon != null) {
					CharSequence curIeonCharacter = checkIcon.getText();
					if (curIeonCharacter != null) {
						// Checked means the icon text equals the check-box icon string, the same
						// one updateCheckIcon sets for a selected item.
						isChecked = curIeonCharacter.equals(
								checkIcon.getResources().getString(
										R.string.icon_check_box));
					}
				}
				return isChecked;
			}

			private void updateCheckIcon () {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				if (item.isSelected()) {
					checkIcon.setText(R.string.icon_check_box);
					checkIcon.setTextColor(displayNameView.getResources().getColor(R.color.callrecord_green));
				} else {
					checkIcon.setText(R.string.icon_singlebox_2);
					checkIcon.setTextColor(displayNameView.getResources().getColor(R.color.color_player_icon));
				}
			}
		}


		public static class TitleViewHolder extends RecyclerView.ViewHolder {
			View emptyTextView;
			TextView titleName;
			ContactItem item;

			public TitleViewHolder(View itemView, View.OnClickListener listener) {
				super(itemView);
				titleName = (TextView) itemView.findViewById(R.id.contact_title_name);
				emptyTextView = itemView.findViewById(R.id.contact_null_text);
				emptyTextView.setOnClickListener(listener);
			}

			public void bind(ContactItem contactItem) {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				assert(contactItem.getType() == TYPE_TOP_TITLE || contactItem.getType() == TYPE_SELECTED_TITLE);
				item = contactItem;
				titleName.setText(contactItem.getDisplayName());
				// Only insertSectionTitles sets -100, and only on the top title when no contact is
				// selected.
				if (item.contactId == -100) {
					emptyTextView.setVisibility(View.VISIBLE);
				}
			}
		}

		private class ContactItem {
			private String displayName;
			private boolean selected;
			private int contactId;
			/**
			 * New items default to the contact type; the two title rows override it with setType.
			 */
			private int type = TYPE_CONTACT;
			
			public String getDisplayName() {
				return displayName;
			}
			
			public void setDisplayName(String displayName) {
				this.displayName = displayName;
			}
			
			public boolean isSelected() {
				return selected;
			}
			
			public void setSelected(boolean selected) {
				this.selected = selected;
			}
			
			public int getContactId() {
				return contactId;
			}

			public void setContactId(int contactId) {
				this.contactId = contactId;
			}
			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			dex2jar0.b(dex2jar0.a() ? 1 : 0);
			RecyclerView.ViewHolder holder = null;
			// viewType comes from getItemViewType. Both title types share one layout and use the
			// adapter as click listener.
			if (viewType == TYPE_CONTACT) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_info_layout, parent, false);
				holder = new ContactViewHolder(view);
			} else if (viewType == TYPE_TOP_TITLE) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_info_title_layout, parent, false);
				holder =  new TitleViewHolder(view, this);
			} else if (viewType == TYPE_SELECTED_TITLE) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_info_title_layout, parent, false);
				holder =  new TitleViewHolder(view, this);
			}
			return holder;
		}

		@Override
		public int getItemViewType(int position) {
			// Row type is chosen by position, not by the item's type field, so it stays correct
			// only while selectedTitleIndex matches the list built by insertSectionTitles.
			if (position == 0) {
				return TYPE_TOP_TITLE;
			} else if (position == selectedTitleIndex) {
				return TYPE_SELECTED_TITLE;
			}
			return TYPE_CONTACT;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// position indexes items directly, title rows included, so each holder binds the item
			// at the same index.
			if (holder instanceof ContactViewHolder) {
				((ContactViewHolder)holder).bind(items.get(position));
			} else if (holder instanceof TitleViewHolder) {
				((TitleViewHolder)holder).bind(items.get(position));
			}
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		// 已选择的联系人排在前面
		private static class SelectedFirstComparator implements Comparator {
			@Override
			public int compare(Object o1, Object o2) {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				ContactItem contact1 = (ContactItem) o1;
				ContactItem contact2 = (ContactItem) o2;
				// The result is positive when only o2 is selected and negative when only o1 is, so
				// selected items sort first; equal flags give 0 and keep their order.
				int first = contact1.isSelected() ? 1 : 0;
				return (contact2.isSelected() ? 1 : 0) - first;
			}
		}
	}

}
