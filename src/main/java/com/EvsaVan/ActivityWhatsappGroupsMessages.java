/*
 * Lists stored WhatsApp group messages loaded from FcmMessageDataSource and lets the user open,
 * copy or delete each one. getChathomescreen opens the data source on first use, fetches the group
 * messages into the static groupListmsg, and binds a fresh TansAdapter to the list view. The
 * adapter shows each row's sender and text, and shows a live marker when the timestamp is under 24
 * hours old. A tap opens ActivityWhatsappMessagePersonalGroup, while a long press offers copy or
 * delete, and a delete reloads the list through getChathomescreen. Every navigation finishes this
 * activity before starting the next, and onDestroy closes the data source.
 */
package com.EvsaVan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityWhatsappGroupsMessages extends Activity {

	/**
	 * Static and shared across instances; each reload replaces the reference with the list
	 * returned by the data source.
	 */
	public static List<WhatsappMessage> groupListmsg = new ArrayList<WhatsappMessage>();
	
	private TansAdapter adapter;
	
	/**
	 * Opened lazily, either in getChathomescreen or in the row delete handler, and closed in
	 * onDestroy.
	 */
	private FcmMessageDataSource gcmMessageDataSource;

	private ListView ListViewlast;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupsmessage);

		ImageView img_back = findViewById(R.id.linlay_back);
		ImageView img_addnumber = findViewById(R.id.img_addnumber);
		
		ListViewlast = findViewById(R.id.ListViewlast);

		// permitAll lifts StrictMode thread checks for this thread, so the synchronous database
		// read in getChathomescreen below runs on the main thread without policy violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		try {
			getChathomescreen();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		img_addnumber.setOnClickListener(new View.OnClickListener() 
   		{
            @Override
            public void onClick(View v) 
            {
            	// Finishing first removes this screen from the back stack, so back from
            	// ActivityWhatsappGroups does not return here.
            	finish();
         	    			 
            	Intent intent = new Intent(ActivityWhatsappGroupsMessages.this, ActivityWhatsappGroups.class);
    	        startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }         
        });
		
		img_back.setOnClickListener(new View.OnClickListener() 
   		{
            @Override
            public void onClick(View v) 
            {
            	finish();
         	    			 
            	Intent intent = new Intent(ActivityWhatsappGroupsMessages.this, ActivityHome.class);
    	        startActivity(intent);
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }         
        });
		
	}
	
	/**
	 * Reloads the list: it ensures the data source is open, queries group messages and installs a
	 * new adapter, so calling it again after a delete fully refreshes the rows.
	 */
	private void getChathomescreen()
	{
		try
		{
			// The connection is opened once and reused by later reloads and deletes.
			if(gcmMessageDataSource == null)
			{
				gcmMessageDataSource = new FcmMessageDataSource(this);
				gcmMessageDataSource.open();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try
		{
			// This empties the list object the current adapter still references before the field
			// is pointed at the newly queried list.
			groupListmsg.clear();
			groupListmsg = gcmMessageDataSource.get_whatsappmessagesonlygroup();
			
			// A new adapter is built on every reload rather than updating the old one's data.
			adapter = new TansAdapter(this, groupListmsg);
			ListViewlast.setAdapter(adapter);
			adapter.notifyDataSetChanged();
	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Back always goes to ActivityHome rather than to whichever screen launched this one.
	 */
	@Override
	public void onBackPressed()
	{
		finish();
        Intent intent = new Intent(ActivityWhatsappGroupsMessages.this, ActivityHome.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gcmMessageDataSource.close();
	}
	
	public class TansAdapter extends BaseAdapter 
	{
	    private LayoutInflater inflater;
	    /**
	     * Holds the caller's list reference, not a copy, so changes to that list show up in
	     * getCount and getView.
	     */
	    private List<WhatsappMessage> detaillist2 = null;
	    private Context context;
	    
	    public class ViewHolder 
	    {
	    	public LinearLayout linlaychat;
	    	public TextView txt_whatsaname;
	    	public TextView txt_whatsamobile;
	    	public ImageView imgnext;
	    	public ImageView imglive;
	    }
	 
	    public TansAdapter(Context context, List<WhatsappMessage> detaillist1) 
	    {
	    	this.context = context;
	        this.detaillist2 = detaillist1;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    @Override
	    public int getCount() 
	    {
	        return detaillist2.size();
	    }
	 
	    /**
	     * Returns the position rather than the message, and getView reads detaillist2 directly.
	     */
	    @Override
	    public Object getItem(int position) 
	    {
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	        final ViewHolder holder;
	        // A recycled row reuses the ViewHolder stored in its tag, which avoids repeated
	        // findViewById lookups.
	        if (convertView == null) 
	        {
	            convertView = inflater.inflate(R.layout.messagemainrow, parent, false);
	 
	            holder = new ViewHolder();
	            holder.linlaychat = convertView.findViewById(R.id.linlaychat);
	            holder.txt_whatsaname = convertView.findViewById(R.id.txt_whatsaname);
	            holder.txt_whatsamobile = convertView.findViewById(R.id.txt_whatsamobile);
	            holder.imgnext = convertView.findViewById(R.id.imgnext);
	            holder.imglive = convertView.findViewById(R.id.imglive);
	            convertView.setTag(holder);
	        } 
	   	 
	        else 
	        {
	            holder = (ViewHolder) convertView.getTag();
	        }
	 
	        final WhatsappMessage mlt = detaillist2.get(position);
		        
	        // String concatenation turns a null sender or text into the literal text null.
	        holder.txt_whatsaname.setText(""+mlt.getMsgfrom());	
	        holder.txt_whatsamobile.setText(""+mlt.getMsgtext());
	        
	        try
			{
      			// The timestamp must match a day, abbreviated month, year, 12-hour time and AM/PM
      			// pattern in the device locale. If parsing throws, the marker visibility is left
      			// as the recycled row last set it.
      			SimpleDateFormat sdf = new SimpleDateFormat(
		                "dd-MMM-yyyy hh:mm:ss a", Locale.getDefault());
		        Date date2 = sdf.parse(mlt.getMsdtimestamp());
		       
		        Calendar olddate = Calendar.getInstance();
		        olddate.setTime(date2);

		        Calendar currentdate = Calendar.getInstance();
		        currentdate.setTime(new Date());
		        
		        // Shifts the message time forward a day for the comparison. For example, a message
		        // at 10:00 becomes 10:00 next day, so at 09:59 next day it still counts as live,
		        // and at 10:01 it does not.
		        olddate.add(Calendar.HOUR_OF_DAY,24);
	            
			    // show the live marker only for messages from the last 24 hours
			    if (!(olddate.compareTo(currentdate)>=0)) 
			    {
			    	holder.imglive.setVisibility(View.GONE);
			        
			    }
			    else
			    {
			    	holder.imglive.setVisibility(View.VISIBLE);
			    }   
			
			}catch(Exception e)
			{
				e.printStackTrace();
			}
	        
	        holder.linlaychat.setOnLongClickListener(new View.OnLongClickListener() 
	        {
	        	 @Override
	             public boolean onLongClick(View arg0) 
	        	 { 
	        		 try
					 {
	        			  	// Copied into finals so the dialog button listeners can use them after
	        			  	// this method returns.
	        			  	final String strmsgphid = mlt.getMsgdisplayphoneid();	
	        			  	
	        			  	final String strmsgfrom = mlt.getMsgfrom();	
	        										 
	        			 // custom dialog
			                final Dialog dialog = new Dialog(ActivityWhatsappGroupsMessages.this);
			                
			                dialog.getWindow();
			                // A window feature must be requested before setContentView, so the
			                // no-title call has to come first.
			                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			                
			                dialog.setContentView(R.layout.deletedialog);
			                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			                
			                // Styling failures are swallowed so the dialog still shows with
			                // default appearance.
			                try
			                {
			                	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));    
			                	dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
			                }
			                catch(Exception e)
			                {
			                }
			                
			                // set the custom dialog components - text and buttons
			                dialog.setCancelable(true);
			                // The layout's negative button acts as copy and the positive button as
			                // delete.
			                Button btn_copy = dialog.findViewById(R.id.negativeBtn);
			                Button btn_delete = dialog.findViewById(R.id.positiveBtn);
			               
			                TextView txt_title = dialog.findViewById(R.id.titletext);
			                txt_title.setText("Are you sure want to Delete this Chat messages?");
			                
			                btn_copy.setOnClickListener(new View.OnClickListener() 
			        		{
			                    @Override
			                    public void onClick(View v) 
			                    {
			                    	dialog.dismiss();
			                    	try
				    				{
				    					// Uses the adapter's context, which is this activity, to
				    					// reach the clipboard service.
				    					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				    					ClipData clip = ClipData.newPlainText("Copied Text", mlt.getMsgtext());
				    					clipboard.setPrimaryClip(clip);
				    					Toast.makeText(context, "Text copied to clipboard", Toast.LENGTH_SHORT).show();
				    				}catch(Exception ex) {ex.printStackTrace();}
			                    }         
			                });
			                
			                btn_delete.setOnClickListener(new View.OnClickListener() 
					       		{
					                   @Override
					                   public void onClick(View v) 
					                   {
					                	   dialog.dismiss();
					                	   
					                   	try 
					            		{
					            			
					            			// Reopens the data source if it is unset, for example
					            			// when the initial open failed.
					            			if(gcmMessageDataSource == null)
					    					{
					            				gcmMessageDataSource = new FcmMessageDataSource(ActivityWhatsappGroupsMessages.this);
					            				gcmMessageDataSource.open();

					    					} 
					       		    	
					       		    	}catch (Exception e1) 
					       		    	{
					       		    		e1.printStackTrace();
					       		    	}
					            		
					                   	// Removes the chat identified by this row's sender and
					                   	// display phone id.
					                   	gcmMessageDataSource.delete_whatsappchatmessage(strmsgfrom, strmsgphid);
					                    
							                try
							                {
							                	// Rebuilding the adapter from a fresh query drops
							                	// the deleted row from the screen.
							                	getChathomescreen();
							                }catch (Exception e) 
							       		    {
							       		    	e.printStackTrace();	
							       		    }
						                    
					                   }         
					        });
			                
			                dialog.show();
				            
						 } catch (Exception e1) 
					    {
					    	 e1.printStackTrace();
					    }
	        		 
	        		 // Returning true consumes the long press, so the release does not also open the chat.
	        		 return true;
	        	 }
	        });
	        
	        holder.linlaychat.setOnClickListener(new View.OnClickListener() 
	        {
	        	 @Override
	             public void onClick(View arg0) 
	        	 {
	        		 // Finishing before launch means returning from the chat screen does not come
	        		 // back to this instance.
	        		 finish();
         	    			 
            		 Intent intent = new Intent(ActivityWhatsappGroupsMessages.this, ActivityWhatsappMessagePersonalGroup.class);
            		 // Both values are concatenated with an empty string, so the extras are always
            		 // strings, even for null fields.
            		 intent.putExtra("msgphid", ""+mlt.getMsgdisplayphoneid());
            		 intent.putExtra("msgfrom", ""+mlt.getMsgfrom());
            		 intent.putExtra("backto", "group");
     	             startActivity(intent);
                     overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
	        	 }
	        });
	        
	        return convertView;
	    }
	}
}
