/*
 * Drives one page of a two-page pager: page 0 is a feedback form with phone, report type and
 * content fields, and page 1 is an expandable list of past responses fetched through
 * CommentService. Edits call back into refreshSubmitButton, which enables submit only when all
 * three fields pass validateForm. validateForm also stores commentRequest.toString() as history,
 * and initCommentView parses that history as JSON to refill the form. Submit, text-watch, touch,
 * tab and list callbacks are separate package classes that call back into package-visible methods
 * such as submitComment, clearForm and loadCommentsFor. The tab type is a static field shared by
 * every instance.
 */
package com.lanveria.customer.service.comments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lanveria.scmj.R;
import com.lanveria.customer.service.activity.BaseComponentActivity;
import com.lanveria.customer.service.adapter.LanveriaKefuTabIndectorAdapter;
import com.lanveria.customer.service.adapter.ResponseListAdapter;
import com.lanveria.customer.service.entity.ResponseChild;
import com.lanveria.customer.service.entity.ResponseGroup;
import com.lanveria.customer.service.model.CommentModel;
import com.lanveria.customer.service.model.CommentResponse;
import com.lanveria.customer.service.utils.CommentService;
import com.lanveria.customer.service.utils.SharedPreferencesUtil;
import com.lanveria.customer.service.widget.LanveriaValiditedItemLayout;
import com.lanveria.customer.service.widget.InputWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LanveriaKefuCommentsViewPagerFragment extends Fragment implements 
		InputWatcher,View.OnTouchListener {
 
	/**
	 * Selects which page this instance renders; it is read from the "position" argument in
	 * onCreate, with 0 for the form and 1 for the response list.
	 */
	private int pagePosition = 0;
	Button submitButton;
	private View commentLayout;
	private EditText contentEdit;
	private LanveriaValiditedItemLayout phoneLayout;
	LanveriaValiditedItemLayout typeLayout;
	private CommentService commentService;
	private CommentModel commentRequest;
	private ExpandableListView responseList = null;
	private View responseView;
	private View readyView;
	ResponseListAdapter listAdapter;
	/**
	 * Static, so all instances share one value; each newInstance call overwrites it, and
	 * initResponseView reads it when it builds the list adapter.
	 */
	private static int  tabType;
	/**
	 * Only position goes into the arguments bundle that onCreate reads back; tabType is written to
	 * the shared static field instead.
	 */
	public static LanveriaKefuCommentsViewPagerFragment newInstance(int position,int tabType,
			LanveriaKefuTabIndectorAdapter adapter) {
		LanveriaKefuCommentsViewPagerFragment f = new LanveriaKefuCommentsViewPagerFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		LanveriaKefuCommentsViewPagerFragment.tabType=tabType;
		f.setArguments(args);
		return f;
	}

	/**
	 * lets the callbacks of this package reload the response list
	 */
	static void loadCommentsFor(LanveriaKefuCommentsViewPagerFragment fragment, boolean silent) {
		fragment.loadComments(silent);
	}
	
	/**
	 * Requests 50 comments starting at offset 0; the silent flag is handed to
	 * CommentsLoadCallback, which handles the result.
	 */
	private void loadComments(boolean silent) {
		commentService.fetchComments(0, 50, new CommentsLoadCallback(this, silent));
	}

	/**
	 * comment view
	 */
	private void initCommentView() {
		// readyView must already be inflated, which holds because this runs only from the page-0
		// branch of onCreateView.
		commentLayout = readyView.findViewById(R.id.lanveria_kefu_id_comment_layout);
		
		phoneLayout = (LanveriaValiditedItemLayout) commentLayout.findViewById(R.id.bvitem_phone_id);
		typeLayout = (LanveriaValiditedItemLayout) commentLayout.findViewById(R.id.bvitem_type_id);
		contentEdit = (EditText) commentLayout
				.findViewById(R.id.lanveria_kefu_id_content_value);
		submitButton = (Button) readyView.findViewById(R.id.lanveria_kefu_id_comment_submit);

		// Starts disabled; only the history restore below or refreshSubmitButton can enable it.
		submitButton.setEnabled(false);
		contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

		phoneLayout.setInputListener(this);
		// Touching the type field opens a selection dialog through onTouch instead of relying on
		// typed input.
		typeLayout.getEidtText().setOnTouchListener(this);
		

		submitButton.setOnClickListener(submitListener);
		contentEdit.addTextChangedListener(new ContentTextWatcher(this));
		commentRequest = new CommentModel();
		// Restores a saved draft from JSON with content, phone and report_type keys; any parse
		// failure is only logged, so fields set before the failure keep their values.
		String history = SharedPreferencesUtil.getCommentHistory(getActivity());
		Log.d("MenuFragment", "----------reset value is history:" + history);
		if (!TextUtils.isEmpty(history)) {
			try {	
		    JSONObject jo=new JSONObject(history);
		    String content=jo.optString("content");
		    String phone=jo.optString("phone");
		    // optInt returns 0 when report_type is missing, so CommentType.fromValue receives 0 in
		    // that case.
		    int  reportType=jo.optInt("report_type");
		    String mail=jo.optString("mail");
		    phoneLayout.setEditText(phone);
		    CommentType type=CommentType.fromValue(reportType);
		    // EXCEPTION is shown only as a hint, which leaves the type field's text empty.
		    if(type==CommentType.EXCEPTION){
		    	typeLayout.getEidtText().setHint(type.toString());
		    }else{
		    	typeLayout.setEditText(type.toString());	
		    }
		    
		    contentEdit.setText(content);
		    // validateForm also rewrites the history that was just read, using whichever fields
		    // pass.
		    if (validateForm()) {
				submitButton.setEnabled(true);
				submitButton
						.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
			} else {
				submitButton.setEnabled(false);
				submitButton
						.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
			}
		   
			} catch (Exception e) {
				Log.d("MenuFragment",
						"----------reset value is error:" + e.getMessage());
			}
		} 
	}
 

	/**
	 * Initialised along with the instance's fields, so the listener already exists when
	 * initCommentView registers it.
	 */
	private View.OnClickListener submitListener = new SubmitClickListener(this);

	private boolean isContentValid(String content) {
		return !TextUtils.isEmpty(content);
	}

	/**
	 * Returns true only if phone, type and content all pass, copying each passing value into
	 * commentRequest. validResult is set when at least one field passes, so a partly filled form
	 * is still saved. For example, a valid phone with empty type and content returns false but
	 * still stores the phone.
	 */
	final boolean validateForm() {
		boolean valid = true;
		boolean validResult=false;
		if (phoneLayout.isValid()) {
			commentRequest.setPhone(phoneLayout.getText().toString().trim());
			validResult = true;
		} else {
			valid = false;
		}
		if (typeLayout.isValid()) {
		    CommentType type=CommentType.fromText(typeLayout.getEidtText().getText().toString());
		    commentRequest.setReportType(type.getValue());
		    validResult = true;
		} else {
			valid = false; 
		}

		if (!TextUtils.isEmpty(contentEdit.getText())) {
			commentRequest.setContent(contentEdit.getText().toString().trim());
			validResult = true;
		} else {
			valid = false; 
		}

		// getActivity() returns null while the fragment is detached, which skips the save.
		if (validResult && getActivity() != null) {
			SharedPreferencesUtil.setCommentHistory(getActivity(),
					commentRequest.toString());
		}

		return valid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onCreateView, so the loadComments call in initResponseView already has a
		// service.
		commentService = new CommentService(getActivity());
		pagePosition = getArguments().getInt("position");
		Log.d("lanveria_kefu", "onCreate go in pagePosition="+pagePosition);

	}

	@Override
	public View onCreateView(LayoutInflater infalter, ViewGroup parent,
			Bundle savedInstanceState) {
		Log.d("lanveria_kefu", "onCreateView go in pagePosition="+pagePosition+";this="+this);
		// Only positions 0 and 1 inflate a layout; the default branch returns readyView unchanged.
		switch (pagePosition) {
		case 0:
			readyView = infalter.inflate(
					R.layout.lanveria_kefu_ready_comments,
					null);
			initCommentView();
			return readyView;
		case 1:
			responseView = infalter.inflate(
					R.layout.lanveria_kefu_response_listview, null);
			initResponseView();
			return responseView;
		default:
			return readyView;
		}
	}
 

	private void initResponseView() {
		responseList = (ExpandableListView) responseView.findViewById(R.id.lanveria_kefu_id_inform_listview);

		View emptyview = responseView.findViewById(R.id.layout_show_upfloor);
		responseList.setEmptyView(emptyview);

		// A null indicator removes the default expand arrow from group rows.
		responseList.setGroupIndicator(null);
	 
		// The adapter starts with no data; showResponses later supplies the group and child lists.
		listAdapter = new ResponseListAdapter(getActivity(), null, null,LanveriaKefuCommentsViewPagerFragment.tabType); 
		responseList.setAdapter(listAdapter);
		  
		// The first load is not silent, and the tab listener is registered only after this request
		// is sent.
		loadComments(false);
		((BaseComponentActivity) getActivity()).addTabChangeListener(new ActivityTabListener( this));
		responseList.setOnGroupClickListener(new GroupClickListener(this));
	}
	
    /**
     * Builds a fresh CommentModel from the current fields rather than reusing commentRequest, with
     * mail set to an empty string. The progress dialog is indeterminate and cannot be cancelled,
     * and it is handed to SubmitCallback.
     */
    final void submitComment(){
		CommentModel commentmodel = new CommentModel();
		commentmodel.setContent(contentEdit.getText().toString().trim());
		CommentType type=CommentType.fromText(typeLayout.getEidtText().getText().toString());
		commentmodel.setReportType(type.getValue());
		commentmodel.setMail("");
		commentmodel.setPhone(phoneLayout.getText().toString().trim());

		ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "正在提交..", true,
				false);
		commentService.submit(commentmodel, new SubmitCallback(this, progressDialog),
				getActivity());
	
    }
	
    /**
     * Empties all fields, disables the button and blanks the saved history, so the next
     * initCommentView restores nothing.
     */
    final void clearForm(){
		contentEdit.setText("");
		typeLayout.setEditText("");
		phoneLayout.setEditText("");
		submitButton.setEnabled(false);
		submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
		if (getActivity() != null) {
			Log.d("MenuFragment",
					"----------clearState comment history:");
			SharedPreferencesUtil.setCommentHistory(getActivity(), "");
		}
    } 

    /**
     * Runs on each InputWatcher text change; through validateForm it also re-saves the history.
     */
    public void refreshSubmitButton() {
		if (validateForm()) {
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(R.drawable.lanveria_kefu_submit_click);
		} else {
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(R.drawable.lanveria_kefu_voice_rcd_btn_pressed);
		}
    } 

    
	@Override
	public void onTextChanged(Editable s) {
		refreshSubmitButton();
	}

	/**
	 * Turns each CommentResponse into one group row (time, status, flag) and one child row (value,
	 * question id, time, html, id, reply). Both lists stay index-aligned, so group i pairs with
	 * child i. An empty reply is replaced by a default string resource.
	 */
	public void showResponses(List res) {
		List<ResponseGroup> groupList = new ArrayList<ResponseGroup>();
		List<ResponseChild> subList = new ArrayList<ResponseChild>();
		// The raw List is cast without a check, so an element that is not a CommentResponse throws
		// ClassCastException inside the loop.
		for (CommentResponse r : (List<CommentResponse>) res) {
			ResponseGroup fmaterial = new ResponseGroup();
			ResponseChild cmaterial = new ResponseChild();

			fmaterial.setTime(r.getTime());

			cmaterial.setValue(r.getValue());
			cmaterial.setQuestionId("" + r.getQuestionId());
			cmaterial.setTime(r.getTime());
			cmaterial.setHtml(r.getHtml());

			cmaterial.setId(r.getId());
			String content=r.getReply( );
			if(TextUtils.isEmpty(content)){
				cmaterial.setReply( 
						getString(R.string.lanveria_kefy_mqtt_menu_replay_default));
			}else{
				cmaterial.setReply( content);
				
			}

			// The concatenated string is never empty, so status is copied for every response.
			if (!TextUtils.isEmpty("" + r.getStatus())) {
				fmaterial.setStatus(r.getStatus());
			}
			fmaterial.setFlag(r.getFlag());
			groupList.add(fmaterial);
			subList.add(cmaterial);
		}
		listAdapter.setData(groupList, subList, false);
	}

	@Override
	public  boolean validateField(int viewId, String value) {
		if (viewId == R.id.bvitem_phone_id) {
			return isPhoneValid(value);
		} else if (viewId == R.id.lanveria_kefu_id_content_value) {
			return isContentValid(value);
		} else {

			return true;
		}
	}
	public  boolean isPhoneValid(String value) {
		// Accepts exactly 11 digits starting with 13, 15, 17 or 18. For example, 13812345678
		// matches, while 16012345678 (wrong prefix) and 1381234567 (10 digits) fail. The pattern
		// is compiled again on every call.
		String telRegex="^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$";
		Pattern pattern=Pattern.compile(telRegex);
		return pattern.matcher(value).matches();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 
		// Acts only on ACTION_UP and only for the type field's id. Returning false leaves the
		// touch unconsumed, so the view still handles it.
		if(event.getAction()==MotionEvent.ACTION_UP){
			  if(v.getId()==R.id.lanveria_kefu_id_comment_type_value){
			
			     new TypeSelectDialog(this.getActivity(),new TypeSelectListener(this)).show();
		     }
		}
		return false;
	}
}
