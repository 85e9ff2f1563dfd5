/*
 * A reusable dialog built on the my_dialog_view layout, with optional title, content, message,
 * checkable list and positive/negative buttons. The constructor inflates the layout at once and
 * hides the optional sections, so setTitle, setContent, setMsg and setListItemListener can each
 * reveal their part and return this for chaining before the dialog is shown. Button and list taps
 * are forwarded to the listener interfaces only when one has been set. The list adapter copies the
 * item texts into slist and reads check states straight from the caller's boolean array, so the
 * caller changes that array and calls notifyAdapterDataChange to redraw.
 */
package com.ixronix.Picture;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.ArrayList;

public class MyDialogView extends Dialog {
	Myadater adapter;
	private TextView tv_content;//内容
	private TextView tv_title;//标题
	private TextView tv_negative;
	private OnListItemListener onListItemListener;//list选项监听
	private TextView tv_positive;
	private ImageView iv_circle;
	private LinearLayout ll_progress;
	private String title,message;
	private ListView listview;
	/**
	 * Text rows shown by the list; each new Myadater empties and refills it.
	 */
	private ArrayList<String> slist = new ArrayList<String>();
	private View v;
	private TextView tv_msg;
	private OnPositiveListener onPositiveListener;//确定按钮
	private OnNegativeListener onNegativeListener;//取消按钮
	private Context context;
	
	public MyDialogView(Context c){
		super(c);
		context = c;
		// Inflating here rather than in onCreate makes every view exist right after construction,
		// which is what lets the setters run before show().
		v = LayoutInflater.from(context).inflate(R.layout.my_dialog_view, null);
		initView(v);
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The feature request must precede setContentView, and FLAG_BLUR_BEHIND asks the window to
		// blur what lies behind the dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
		.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		super.onCreate(savedInstanceState);
		setContentView(v);
	}
    private void initView(View v)
    {	tv_content = (TextView) v.findViewById(R.id.tv_content);
    	tv_msg = (TextView) v.findViewById(R.id.tv_msg);
    	tv_positive = (TextView) v.findViewById(R.id.tv_positive);
    	tv_negative = (TextView) v.findViewById(R.id.tv_negative);
    	tv_title  = (TextView) v.findViewById(R.id.tv_title);
    	iv_circle = (ImageView) v.findViewById(R.id.iv_circle);
    	listview = (ListView) v.findViewById(R.id.listview);
    	ll_progress = (LinearLayout) v.findViewById(R.id.ll_progress);
    	// Title, content, message, list and progress start hidden; the buttons and iv_circle keep
    	// their layout visibility.
    	tv_content.setVisibility(View.GONE);
    	tv_msg.setVisibility(View.GONE);
    	tv_title.setVisibility(View.GONE);
    	listview.setVisibility(View.GONE);
    	ll_progress.setVisibility(View.GONE);
   
    	listview.setOnItemClickListener(new OnItemClickListener() {
    		
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			// Without a listener, list taps do nothing.
    			if(onListItemListener != null)
    			onListItemListener.itemClickListener(parent, view, position, id);
    		}
			
		}); 
    	
    	tv_positive.setOnClickListener(new View.OnClickListener() {//确定按钮响应
			
			@Override
			public void onClick(View view) {
				if(onPositiveListener != null )
				  onPositiveListener.click();
			}
		});
    	tv_negative.setOnClickListener(new View.OnClickListener() {//取消的监听
			@Override
			public void onClick(View view) {
				if(onNegativeListener != null)
				onNegativeListener.click();
			}
		});

    }
    /**
     * Looks views up through Dialog.findViewById, so it finds them only after setContentView(v) in
     * onCreate, and unlike initView(View) it wires only the list click, not the buttons.
     */
    private void initView()
    {	
    	tv_content = (TextView) findViewById(R.id.tv_content);
    	tv_msg = (TextView) findViewById(R.id.tv_msg);
    	tv_positive = (TextView) findViewById(R.id.tv_positive);
    	tv_negative = (TextView) findViewById(R.id.tv_negative);
    	tv_title  = (TextView) findViewById(R.id.tv_title);
    	iv_circle = (ImageView) findViewById(R.id.iv_circle);
    	listview = (ListView) findViewById(R.id.listview);
    	ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
    	tv_content.setVisibility(View.GONE);
    	tv_msg.setVisibility(View.GONE);
    	tv_title.setVisibility(View.GONE);
    	listview.setVisibility(View.GONE);
    	ll_progress.setVisibility(View.GONE);
    	listview.setOnItemClickListener(new OnItemClickListener() {
    		
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			if(onListItemListener !=null)
    			onListItemListener.itemClickListener(parent, view, position, id);
    		}
			
		}); 
    

    }
    
  
    public MyDialogView setTitle(String title)
    {
    	tv_title.setVisibility(View.VISIBLE);
    	tv_title.setText(title);
    	return this;
    }

    public MyDialogView setContent(String content)
    {
    	tv_content.setVisibility(View.VISIBLE);
    	tv_content.setText(content);
		return this;
    }
    
  

    public MyDialogView setListItemListener(String[] items,boolean[] isChecked,OnListItemListener onListItem)
    {
    	// Replaces any earlier adapter; isChecked must be at least as long as items, because
    	// getView reads it by row position.
    	adapter = new Myadater(items, isChecked);
    	listview.setVisibility(View.VISIBLE);
    	listview.setAdapter(adapter);
    	setOnListItemListener(onListItem);
    	return this;

    }
    
    /**
     * The adapter keeps the caller's array itself, so flipping an entry there and calling this
     * redraws the checkboxes.
     */
    public  void  notifyAdapterDataChange()
    {
    	if(adapter != null)
    	adapter.notifyDataSetChanged();
    }
    public MyDialogView  setMsg(String msg)
    {
    	tv_msg.setVisibility(View.VISIBLE);
    	tv_msg.setText(msg);
		return this;
    }
 
    public MyDialogView setOnListItemListener(OnListItemListener l)
    {
    	// A null listener is ignored and the earlier one is kept, so a listener cannot be cleared
    	// this way.
    	if(l !=null)
         this.onListItemListener = l;
    	return this;
    	
    }
    
    public MyDialogView setOnPositiveListener(OnPositiveListener l)
    {	if(l != null)
    		this.onPositiveListener = l;
    	return this;
    }
    
    public MyDialogView setOnNegativeListener(OnNegativeListener l)
    {
    	if(l != null)
    	this.onNegativeListener = l;
    	return this;
    }
    
    private class Myadater extends BaseAdapter{

		private String[] items;
		private boolean[] isChecked;
		public Myadater(String[] strs,boolean[] checkde)
		{
			items = strs;
			isChecked = checkde;
			// Clearing first stops a second adapter from appending to the previous items.
			slist.clear();//清除list里的内容
			//直接初始化list
			for(int i = 0 ; i < items.length;i++)
			{
				slist.add(items[i]);
			}
		}
		/**
		 * A new array shows up only after notifyDataSetChanged redraws the rows.
		 */
		public void setChecked(boolean[] checkde)
		{
			isChecked = checkde;
		}
		@Override
		public int getCount() {
			return slist.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId 0, so click handlers should look rows up by
			// position in their own arrays.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			HolderView holder;
			// A holder is made once per inflated row and kept as its tag, so recycled rows skip
			// the findViewById calls.
			if(v == null)
			{
				holder = new HolderView();
				v = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, null);
				holder.tv_item = (TextView) v.findViewById(R.id.tv_item_content);
				holder.cb = (CheckBox) v.findViewById(R.id.cb);
				v.setTag(holder);
			}
			else
			{
				holder = (HolderView) v.getTag();
			}
			// Set on every bind because a recycled row still shows the check state of its previous
			// position.
			holder.cb.setChecked(isChecked[position]);
			holder.tv_item.setText(slist.get(position));			
			return v;
		}
    	
    	
    }
    public interface OnListItemListener{

    	public void itemClickListener(AdapterView<?> parent, View view, int position,
				long id);
    }
 
    public interface OnPositiveListener
    {	
    	public void click();
    }
    public interface OnNegativeListener{
    	public void click();
    }
    class HolderView
    {
    	TextView tv_item;
    	CheckBox cb;
    }
}
