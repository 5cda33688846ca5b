/*
 * Shows the message templates kept in the local database as a list, and lets the user delete them
 * all, fetch approved templates from the remote templates endpoint and merge them into the store,
 * view a template's details, or attach an image or PDF header to a template. Each change to the
 * store goes through gcmMessageDataSource and is followed by a fresh getallTemplate load and a new
 * TansAdapter. Attaching a header is a round trip. The row button saves the template id in default
 * shared preferences and opens a picker, and onActivityResult starts an upload thread. The upload
 * handler then reads the id back and stores the returned URL as that template's format value.
 */
package com.EvsaVan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.EvsaVan.DatabaseCenter.WhatsappNumbers;
import com.EvsaVan.utils.CustomHttpClient;
import com.EvsaVan.utils.FilePathHelper;
import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;
import com.gun0912.tedpermission.normal.TedPermission;

import in.melverio.imagepicker.ImageSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the database source, the displayed list and its adapter. The list is never edited in
 * place: after every write it is reloaded and a new adapter is set, so each adapter keeps the list
 * object it was built with.
 */
public class ActivityTemplateList extends Activity {

	private ListView ListViewlast;
	private ProgressDialog progressdilg;
	/**
	 * Opened in onCreate and closed in onDestroy. The upload handlers reopen it if it is null when
	 * they run.
	 */
	private FcmMessageDataSource gcmMessageDataSource;
	private TansAdapter adapter;
	/**
	 * Backing list of the current adapter. Its size is also used to choose between a bulk insert
	 * and a per-id upsert when fetched templates are merged.
	 */
	private List<BeanTemplate> notificationListmsg=new  ArrayList<BeanTemplate>();
	/**
	 * Scratch list that onPostExecute fills from the fetched response. It is cleared at the start
	 * of every parse.
	 */
	private List<BeanTemplate> tmplist = new ArrayList<BeanTemplate>();
	/**
	 * Image path from the picker. It is set for request code 200 and read by the upload thread in
	 * uploadImagetoserverDatabase, and each tap on a row's attach button resets it to "".
	 */
	private String realPath2="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_templatelist);

		ImageView linlay_back = findViewById(R.id.linlay_back);
		ImageView img_addnumber = findViewById(R.id.img_addnumber);
		ImageView img_deleteall = findViewById(R.id.img_deleteall);
		ListViewlast=findViewById(R.id.ListViewlast);

		// permitAll turns off all StrictMode thread checks for this thread, so blocking disk or
		// network work on the main thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// One non-cancelable progress dialog is shared by both upload paths. It is shown before
		// the worker thread starts and dismissed only in the handler, so the screen stays blocked
		// until the server reply is handled.
		progressdilg=new ProgressDialog(ActivityTemplateList.this);
		progressdilg.setMessage("Please wait.....");
		progressdilg.setCancelable(false);


		// On API 33 and up, the granular media permissions replace the external storage ones. A
		// request is made only when some of the permissions are missing. The result is only logged
		// by permissionlistener, and nothing below waits for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if(TedPermissionUtil.isGranted(
					Manifest.permission.READ_MEDIA_IMAGES,
					Manifest.permission.READ_MEDIA_AUDIO,
					Manifest.permission.READ_MEDIA_VIDEO
			)){
				System.out.println("alll granted==============");
			}else{
				System.out.println("notttt granted==============");
				TedPermission.create()
						.setPermissionListener(permissionlistener)
						.setPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
								android.Manifest.permission.READ_MEDIA_AUDIO,
								android.Manifest.permission.READ_MEDIA_VIDEO)
						.check();
			}
		}else {
			if(TedPermissionUtil.isGranted(
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			)){
				System.out.println("alll granted==============");
			}else{
				System.out.println("notttt granted==============");
				TedPermission.create()
						.setPermissionListener(permissionlistener)
						.setPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.check();
			}
		}

		// If opening fails, the source may stay null, and the later calls on it throw inside their
		// own try blocks instead of crashing the screen.
		try {
			if (gcmMessageDataSource == null) {
				gcmMessageDataSource = new FcmMessageDataSource(ActivityTemplateList.this);
				gcmMessageDataSource.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Initial fill from the local store. An empty table gives an empty list, and no fetch is
		// started automatically.
		try {
			notificationListmsg=gcmMessageDataSource.getallTemplate();
			adapter=new  TansAdapter(ActivityTemplateList.this,notificationListmsg);
			ListViewlast.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}


		// The delete-all button only opens a confirmation dialog. Deletion runs only from the
		// positive button.
		img_deleteall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Dialog d = new Dialog(ActivityTemplateList.this);
				d.getWindow();
				// requestWindowFeature has to run before setContentView; called afterwards,
				// Android throws.
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.fancyalertdialog);
				d.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				try {
					// Styling is wrapped in its own try, so if the window cannot take it the
					// dialog still shows with the default look.
					d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
				} catch (Exception e1){}

				d.setCancelable(false);

				TextView title = d.findViewById(R.id.title);
				TextView message = d.findViewById(R.id.message);
				Button negativeBtn = d.findViewById(R.id.negativeBtn);
				Button positiveBtn = d.findViewById(R.id.positiveBtn);

				positiveBtn.setText("Delete");

				title.setText("Delete Templates !!!");
				message.setText("Are you sure want to delete all templates?");

				positiveBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						d.dismiss();
						// Delete and reload sit in separate try blocks, so a failed delete still
						// refreshes the list to show whatever rows remain.
						try {
							gcmMessageDataSource.deleteallTemplate();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							notificationListmsg.clear();
							notificationListmsg=gcmMessageDataSource.getallTemplate();
                            adapter=new 	  TansAdapter(ActivityTemplateList.this,notificationListmsg);
                            ListViewlast.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

				negativeBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});

				d.show();

			}

		});

		// Only the first stored number is used, for both the account id and the token. With no
		// stored numbers the tap does nothing and shows no message.
		img_addnumber.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				try {
					List<WhatsappNumbers> listnum = gcmMessageDataSource.getnumbers();
					System.out.println("listnum.size==" + listnum.size());
					if (listnum.size() > 0) {
						String whid = listnum.get(0).getWwhatsid();
						System.out.println("whid==" + whid);
						String wphtoken = listnum.get(0).getWwhatstoken();
						// The id is concatenated with "", so a null id would be substituted as the
						// text "null".
						String reqstr = "https://graph.facebook.com/v18.0/<whid>/message_templates".replaceAll("<whid>", whid + "");
						// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
						// instead of queueing on the serial executor. The parameters are the
						// request URL and the token, in that order.
						new GetTemplateList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqstr, wphtoken);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The back arrow behaves like onBackPressed: it finishes this screen and starts
		// ActivityHome with the same slide transition.
		linlay_back.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				finish();
				Intent i = new Intent(ActivityTemplateList.this, ActivityHome.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
			}
		});

	}

	/**
	 * Only logs the outcome. A denial does not stop the screen, and the pickers are still offered.
	 */
	PermissionListener permissionlistener = new PermissionListener() {
		public void onPermissionGranted() {
			System.out.println("permission granted==============");
		}

		public void onPermissionDenied(List<String> deniedPermissions) {
			System.out.println("permission denied==============" + deniedPermissions.toString());
		}
	};
	/**
	 * doInBackground runs the GET off the main thread. onPostExecute runs on the main thread,
	 * where it parses the reply, filters it and merges the result into the local store before
	 * refreshing the list.
	 */
	private class GetTemplateList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... param) {
			try {
				System.out.println(param[0]);
				// Any failure returns "". new JSONObject("") then throws in onPostExecute, the
				// outer catch logs it, tmplist stays empty, and the "not available" toast is
				// shown.
				return CustomHttpClient.executeHttpGetToken(param[0], param[1]);
			} catch (Exception e) {
				return "";
			}
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing so that templates from an earlier tap cannot be merged a
			// second time.
			tmplist.clear();
			try {
				JSONObject job = new JSONObject(result);
				// Expects an object whose "data" array holds templates with name, components,
				// language, status, category and id.
				String da = job.getString("data");
				JSONArray jsb = new JSONArray(da);
				System.out.println("jsb.length()==" + jsb.length());
				for (int i = 0; i < jsb.length(); i++) {
					JSONObject jo = jsb.getJSONObject(i);
					String name = jo.getString("name").trim();
					String components = jo.getString("components").trim();
					JSONArray components_arr = new JSONArray(components);
					// These fields are reset for each template. Components are walked in order, so
					// each field ends up with the last value a matching component wrote.
					String Format = "";
					String HEADER = "";
					String BODY = "";
					String FOOTER = "";
					String BUTTONtype = "";
					String BUTTONtext = "";
					String Extra1 = "";
					String Extra2 = "";
					String Extra3 = "";
					for (int j = 0; j < components_arr.length(); j++) {
						try {
							JSONObject cobj = components_arr.getJSONObject(j);
							String type = cobj.getString("type").trim();
							try {
								// A TEXT header keeps its text. Any other format keeps only the
								// format name: for example {"type":"HEADER","format":"IMAGE"}
								// gives Format "IMAGE" and HEADER "". A header with no format
								// leaves Format "" and HEADER "".
								if (type.equalsIgnoreCase("HEADER")) {
									Format = "";
									try {
										Format = cobj.getString("format").trim();
									} catch (Exception e) {
									}
									try {
										if (Format.equalsIgnoreCase("TEXT")) {
											HEADER = cobj.getString("text").trim();
										} else {
											HEADER = "";
										}
									} catch (Exception e) {
										HEADER = "";
									}
								}
							} catch (Exception e) {
							}
							try {
								if (type.equalsIgnoreCase("BODY")) {
									BODY = cobj.getString("text").trim();
								}
							} catch (Exception e) {
							}
							try {
								if (type.equalsIgnoreCase("BUTTONS")) {
									String buttons = cobj.getString("buttons").trim();
									JSONArray buttons_arr = new JSONArray(buttons);
									// Only one button is stored per template, so each button
									// overwrites BUTTONtype and BUTTONtext and the last one wins.
									// For example, a QUICK_REPLY "Yes" followed by a URL "Visit"
									// ends as type URL, text "Visit", with the URL in Extra1.
									for (int k = 0; k < buttons_arr.length(); k++) {
										JSONObject buobj = buttons_arr.getJSONObject(k);
										BUTTONtype = "";
										try {
											BUTTONtype = buobj.getString("type").trim();
										} catch (Exception e) {
										}
										BUTTONtext = "";
										try {
											BUTTONtext = buobj.getString("text").trim();
										} catch (Exception e) {
										}
										try {
											// Extra1 is reset only by a URL, PHONE_NUMBER or FLOW
											// button, and then holds the url, phone number or flow
											// id. A later button of another type leaves the
											// earlier value in place.
											if (BUTTONtype.equalsIgnoreCase("URL")) {
												Extra1 = "";
												try {
													Extra1 = buobj.getString("url").trim();
												} catch (Exception e) {
												}
											}
										} catch (Exception e) {
										}
										try {
											if (BUTTONtype.equalsIgnoreCase("PHONE_NUMBER")) {
												Extra1 = "";
												try {
													Extra1 = buobj.getString("phone_number").trim();
												} catch (Exception e) {
												}
											}
										} catch (Exception e) {
										}
										try {
											if (BUTTONtype.equalsIgnoreCase("FLOW")) {
												Extra1 = "";
												try {
													Extra1 = buobj.getString("flow_id").trim();
												} catch (Exception e) {
												}
												Extra2 = "";
												try {
													Extra2 = buobj.getString("flow_action").trim();
												} catch (Exception e) {
												}
												// Extra3 is written only for the NAVIGATE action,
												// and becomes "" when navigate_screen is missing.
												try {
													if (Extra2.equalsIgnoreCase("NAVIGATE")) {
														Extra3 = buobj.getString("navigate_screen").trim();
													}
												} catch (Exception e) {
													Extra3 = "";
												}
											}
										} catch (Exception e) {
										}
									}
								}
							} catch (Exception e) {
							}
							try {
								if (type.equalsIgnoreCase("FOOTER")) {
									FOOTER = cobj.getString("text").trim();
								}
							} catch (Exception e) {
							}
						} catch (Exception e) {
							// an unreadable component ends this template's component list
							break;
						}
					}
					// All four top-level fields are required. If any is missing, the template is
					// skipped and the loop moves to the next one.
					try {
						
						String language = jo.getString("language").trim();
						String status = jo.getString("status").trim();
						String category = jo.getString("category").trim();
						String id = jo.getString("id").trim();

						

						// Only APPROVED templates are kept. Formatvalue starts empty and is filled
						// later by a header upload.
						if (status.equalsIgnoreCase("APPROVED")) {

							
							BeanTemplate bt = new BeanTemplate();
							bt.setId(id);
							bt.setCategory(category);
							bt.setStatus(status);
							bt.setLanguage(language);
							bt.setHEADER(HEADER);
							bt.setFormat(Format);
							bt.setFormatvalue("");
							bt.setBODY(BODY);
							bt.setFOOTER(FOOTER);
							bt.setBUTTONtype(BUTTONtype);
							bt.setBUTTONtext(BUTTONtext);
							bt.setName(name);
							bt.setExtra1(Extra1);
							bt.setExtra2(Extra2);
							bt.setExtra3(Extra3);
							tmplist.add(bt);

						}

					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			 // An empty result shows a toast and leaves the store untouched. With an empty local
			 // list every template is inserted. Otherwise each one is matched by id and updated or
			 // inserted, and local templates missing from the fetch are kept.
			 if(tmplist.size()>0) {
	        	  if (notificationListmsg.size() <= 0) {
						for(int i=0;i<tmplist.size();i++){
							BeanTemplate bt=tmplist.get(i);
							gcmMessageDataSource.saveTemplate(
									bt.getId(),
									bt.getName(),
									bt.getHEADER(),
									bt.getFormat(),
									bt.getFormatvalue(),
									bt.getBODY(),
									bt.getFOOTER(),
									bt.getBUTTONtype(),
									bt.getBUTTONtext(),
									bt.getLanguage(),
									bt.getCategory(),
									bt.getStatus(),
									bt.getExtra1(),
									bt.getExtra2(),
									bt.getExtra3());
						}
						try {
							notificationListmsg.clear();
							notificationListmsg=gcmMessageDataSource.getallTemplate();
							adapter=new TansAdapter(ActivityTemplateList.this,notificationListmsg);
							ListViewlast.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// Reloaded before matching, so ids are compared with the rows actually in
						// the database and not with a list that may be stale.
						notificationListmsg.clear();
						notificationListmsg=gcmMessageDataSource.getallTemplate();
						for(int i=0;i<tmplist.size();i++){
							BeanTemplate bt=tmplist.get(i);
							String idd=bt.getId();
							// A linear scan for each fetched template, so the cost grows with
							// fetched count times stored count.
							if(containsTemplateId(idd,notificationListmsg)){
								gcmMessageDataSource.updateTemplate(bt);
							}else{
								gcmMessageDataSource.saveTemplatebyBean(bt);
							}
						}
						try {
							notificationListmsg.clear();
							notificationListmsg=gcmMessageDataSource.getallTemplate();
							adapter=new TansAdapter(ActivityTemplateList.this,notificationListmsg);
							ListViewlast.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	          }else{
	        	  Toast.makeText(ActivityTemplateList.this,"Template data not available." ,Toast.LENGTH_LONG).show();
	          }
		}

	}
	/**
	 * Exact, case-sensitive comparison of ids. It returns false for an empty list and true at the
	 * first match.
	 */
	public boolean containsTemplateId(String templateId, List<BeanTemplate> templates) {

		for (int i = 0; i < templates.size(); i++) {
			if (templates.get(i).getId().equals(templateId)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Reads detaillist2 on every call. The list reference is fixed when the adapter is built, so
	 * updates are made by building a new adapter.
	 */
	public class TansAdapter extends BaseAdapter {

		private Context context;
		private List<BeanTemplate> detaillist2;
		private LayoutInflater inflater;

		public TansAdapter(Context context, List<BeanTemplate> detaillist1){
			this.context = context;
			this.detaillist2 = detaillist1;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			
			return detaillist2.size();
		}

		/**
		 * Returns the position, not the template. Row code takes the bean from detaillist2
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the row's views in the row's tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		public class ViewHolder {
			public TextView txt_whatsaname;
			public TextView txt_whatsamobile;
			public TextView txt_contactcount;
			public ImageView imgnext;
			public ImageView imgupdate;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled. Every format branch below sets imgupdate's visibility, so a
			// reused row does not keep the attach icon of the template it showed before.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.templaterow, parent, false);
				holder = new ViewHolder();
				holder.txt_whatsaname = convertView.findViewById(R.id.txt_whatsaname);
				holder.txt_whatsamobile = convertView.findViewById(R.id.txt_whatsamobile);
				holder.txt_contactcount = convertView.findViewById(R.id.txt_contactcount);
				holder.imgnext = convertView.findViewById(R.id.imgnext);
				holder.imgupdate = convertView.findViewById(R.id.imgupdate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BeanTemplate  mlt = detaillist2.get(position);
			holder.txt_whatsaname.setText("" + mlt.getName());
			holder.txt_whatsamobile.setText("Category : " + mlt.getCategory());
			// A TEXT header shows its text. IMAGE and DOCUMENT show the format name plus an attach
			// icon, and any other format shows only its name. For example VIDEO gives "Header :
			// VIDEO" with no icon.
			String header="";
			try {
				String format=mlt.getFormat();
				if (format.equalsIgnoreCase("TEXT")) {
					header = "" + mlt.getHEADER();
					holder.imgupdate.setVisibility(View.GONE);
				}else if (format.equalsIgnoreCase("IMAGE")) {
					header = "" +format;
					holder.imgupdate.setVisibility(View.VISIBLE);
					holder.imgupdate.setImageResource(R.drawable.addimage);
				}else if (format.equalsIgnoreCase("DOCUMENT")) {
					header = "" +format;
					holder.imgupdate.setVisibility(View.VISIBLE);
					holder.imgupdate.setImageResource(R.drawable.adddocument);
				}else {
					header = "" +format;
					holder.imgupdate.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// For example: "Header : Hi\nBody : Your order\nFooter : Thanks\nButton : URL -
			// Visit".
			String wname1 = "Header : " + header + "\nBody : " + mlt.getBODY() + "\nFooter : " + mlt.getFOOTER()+ "\nButton : " + mlt.getBUTTONtype() + " - " + mlt.getBUTTONtext();
			holder.txt_contactcount.setText(wname1);
			// Listeners are set again on every getView, so a recycled row acts on the template it
			// shows now.
			holder.imgupdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The picker result does not carry the template id, so the id is stored in
					// preferences under "templatidpref" first. The upload handler reads it back
					// when the server replies.
					realPath2="";
					String tmpid=mlt.getId();
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivityTemplateList.this).edit();
					editor.putString("templatidpref", tmpid);
					editor.apply();
					String format=mlt.getFormat();
					if (format.equalsIgnoreCase("IMAGE")) {
						try {
							// Request code 200 sends the result to the image branch of
							// onActivityResult.
							ImageSelectActivity.startImageSelectionForResult(ActivityTemplateList.this, true, true, true, false, 200);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if (format.equalsIgnoreCase("DOCUMENT")) {
						try {
							Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							// Only PDFs are offered. Request code 300 sends the result to the
							// document branch.
							intent.setType("application/pdf");
							startActivityForResult(Intent.createChooser(intent, "Select a File"), 300);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// Opens a cancelable detail dialog for the tapped row. For IMAGE templates it shows
			// the uploaded header from Formatvalue.
			holder.imgnext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					BeanTemplate  bst =detaillist2.get(position);
					try {
						final Dialog d = new Dialog(ActivityTemplateList.this);
						d.getWindow();
						d.requestWindowFeature(Window.FEATURE_NO_TITLE);
						d.setContentView(R.layout.templatedetaildialog);
						d.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						try {
							d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
						} catch (Exception e){}

						d.setCancelable(true);

						TextView txttmpname = d.findViewById(R.id.txttmpname);
						TextView txttmpcategory = d.findViewById(R.id.txttmpcategory);

						TextView txttmpheader = d.findViewById(R.id.txttmpheader);
						LinearLayout linlayimgheader = d.findViewById(R.id.linlayimgheader);
						ImageView imgheader = d.findViewById(R.id.imgheader);

						TextView txttmpbody = d.findViewById(R.id.txttmpbody);
						TextView txttmpfooter = d.findViewById(R.id.txttmpfooter);
						TextView txttmpbutton = d.findViewById(R.id.txttmpbutton);
						Button negativeBtn = d.findViewById(R.id.negativeBtn);

						txttmpname.setText("" + bst.getName());
						txttmpcategory.setText("" +  bst.getCategory());
						String header="";
						try {
							String format=mlt.getFormat();
							if (format.equalsIgnoreCase("TEXT")) {
								header = "" + mlt.getHEADER();
								linlayimgheader.setVisibility(View.GONE);
							}else if (format.equalsIgnoreCase("IMAGE")) {
								header = "" +format;
								linlayimgheader.setVisibility(View.VISIBLE);
								String furl=mlt.getFormatvalue();
								// A value of 8 characters or fewer counts as no upload. For
								// example, the initial "" shows the noimage drawable, while a
								// stored URL is loaded with Glide.
								if(furl.length()>8){
									try {
										Glide.with(ActivityTemplateList.this).load(furl).into(imgheader);
									} catch (Exception e) {
										e.printStackTrace();
										imgheader.setImageResource(R.drawable.noimage);
									}
								}else{
									imgheader.setImageResource(R.drawable.noimage);
								}

							}else {
								header = "" +format;
								linlayimgheader.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						txttmpheader.setText("Header : " + header);
						txttmpbody.setText("Body : " +  bst.getBODY());
						txttmpfooter.setText("Footer : " +  bst.getFOOTER());
						txttmpbutton.setText("Button : " +  mlt.getBUTTONtype() + " - " + mlt.getBUTTONtext());

						negativeBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								d.dismiss();
							}
						});

						d.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			return convertView;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The image branch needs RESULT_OK and reads the path from the "result_file_path" extra. A
		// path shorter than 5 characters is treated as no selection.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			try {
				realPath2 = data.getStringExtra("result_file_path");
				if (realPath2.length()<5) {
					Toast.makeText(ActivityTemplateList.this,"You did not select any image." ,Toast.LENGTH_SHORT).show();
				}else {
					uploadImagetoserverDatabase();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The document branch checks only that data is non-null. The content URI is resolved to a
		// file path, and only a path containing ".pdf" is uploaded.
		if(requestCode == 300 && data!=null) {
			try {
				Uri targetUri = data.getData();
				System.out.println("=======uri========" + targetUri.toString());
				String pdfPath=FilePathHelper.getRealPathFromURI(ActivityTemplateList.this,targetUri);
				System.out.println("=======pdfPath========" + pdfPath);
				if(pdfPath!=null && pdfPath.contains(".pdf")) {
					uploadImagetoserverDatabasedocument(pdfPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Uploads the PDF at pdfPath as the multipart field "file" on a worker thread. The thread's
	 * Handler is created while the Thread object is being constructed on the calling main thread,
	 * so it is bound to the main looper and handleMessage can touch views.
	 */
	private void uploadImagetoserverDatabasedocument(String pdfPath) {
		try {
			progressdilg.show();
			new Thread() {
				String res = "";
				private Handler uploadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// 2 is the only message code the worker sends.
						if (msg.what == 2) {
							progressdilg.dismiss();
							System.out.println("res1==" + res);
							String urlOrginal = "";
							String FileName = "";
							try {
								JSONObject jso1 = new JSONObject(res);
								String urls = jso1.getString("urls");
								JSONArray jsb = new JSONArray(urls);
								// Expects {"urls":[{"urlNormal":...,"fileName":...}]}. When there
								// are several entries, the last one wins.
								for (int j = 0; j < jsb.length(); j++) {
									JSONObject obj = jsb.getJSONObject(j);
									urlOrginal = obj.getString("urlNormal");
									FileName = obj.getString("fileName");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Both values must be longer than 5 characters. A network failure
							// leaves res as "", which fails to parse and ends in the error toast.
							if (urlOrginal.length() > 5 && FileName.length() > 5) {
								String templatid = PreferenceManager.getDefaultSharedPreferences(ActivityTemplateList.this).getString("templatidpref", "");
								if (templatid.length() > 0) {
									try {
										if (gcmMessageDataSource == null) {
											gcmMessageDataSource = new FcmMessageDataSource(ActivityTemplateList.this);
											gcmMessageDataSource.open();
										}
										// Saves the returned URL as this template's format value,
										// which the detail dialog then shows as the header image.
										gcmMessageDataSource.updateformatvalue_template(urlOrginal, templatid);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										notificationListmsg.clear();
										notificationListmsg = gcmMessageDataSource.getallTemplate();
										adapter = new TansAdapter(ActivityTemplateList.this, notificationListmsg);
										ListViewlast.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(ActivityTemplateList.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ActivityTemplateList.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
							}

						}
					}
				};

				@Override
				public void run() {
					// The message is sent on success and on failure alike, so the handler always
					// dismisses the progress dialog. The handler reads the res field, not the
					// bundle.
					Message msg1 = Message.obtain();
					msg1.what = 2;

					try {
						File file = new File(pdfPath);
						Log.d("TAG", "File1...::::" + file.getTotalSpace() + " : " + file.exists());
						// The upload filename is the text after the last "/". A path with no "/"
						// is used whole.
						String filename = pdfPath.substring(pdfPath.lastIndexOf("/") + 1);
						Log.d("TAG", "File1...::::" + file.getTotalSpace() + " : " + file.exists());
						MediaType MEDIA_TYPE = MediaType.parse("*/*");
						MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", filename, RequestBody.create(MEDIA_TYPE, file));

						RequestBody requestBody = builder.build();
						Request request = new Request.Builder().url("https://203.0.113.10:11021/api/AndroidUpload").post(requestBody).build();
						OkHttpClient client = new OkHttpClient();
						Response response = client.newCall(request).execute();
						res = response.body().string();
						System.out.println("res==" + res);

						Bundle b1 = new Bundle();
						b1.putString("text", res);
						msg1.setData(b1);

					} catch (Exception e1) {
						Bundle b1 = new Bundle();
						b1.putString("text", e1.getMessage());
						msg1.setData(b1);
						e1.printStackTrace();
					}
					uploadHandler.sendMessage(msg1);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void uploadImagetoserverDatabase() {
		try {
			progressdilg.show();
			new Thread() {
				String res = "";
				private Handler uploadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 2) {
							progressdilg.dismiss();
							System.out.println("res1==" + res);
							String urlOrginal = "";
							String FileName = "";
							try {
								JSONObject jso1 = new JSONObject(res);
								String urls = jso1.getString("urls");
								JSONArray jsb = new JSONArray(urls);
								for (int j = 0; j < jsb.length(); j++) {
									JSONObject obj = jsb.getJSONObject(j);
									urlOrginal = obj.getString("urlNormal");
									FileName = obj.getString("fileName");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (urlOrginal.length() > 5 && FileName.length() > 5) {
								String templatid = PreferenceManager.getDefaultSharedPreferences(ActivityTemplateList.this).getString("templatidpref", "");
								if (templatid.length() > 0) {
									try {
										if (gcmMessageDataSource == null) {
											gcmMessageDataSource = new FcmMessageDataSource(ActivityTemplateList.this);
											gcmMessageDataSource.open();
										}
										gcmMessageDataSource.updateformatvalue_template(urlOrginal, templatid);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										notificationListmsg.clear();
										notificationListmsg = gcmMessageDataSource.getallTemplate();
										adapter = new TansAdapter(ActivityTemplateList.this, notificationListmsg);
										ListViewlast.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(ActivityTemplateList.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ActivityTemplateList.this, "Something wrong to upload image. Please try once again.", Toast.LENGTH_SHORT).show();
							}

						}
					}
				};

				@Override
				public void run() {
					Message msg1 = Message.obtain();
					msg1.what = 2;

					try {
						File file = new File(realPath2);
						Log.d("TAG", "File1...::::" + file.getTotalSpace() + " : " + file.exists());
						MediaType MEDIA_TYPE = MediaType.parse("image/*");
						String filename = realPath2.substring(realPath2.lastIndexOf("/") + 1);
						MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", filename, RequestBody.create(MEDIA_TYPE, file));
						RequestBody requestBody = builder.build();
						Request request = new Request.Builder().url("https://203.0.113.10:11021/api/AndroidUpload").post(requestBody).build();
						OkHttpClient client = new OkHttpClient();
						Response response = client.newCall(request).execute();
						res = response.body().string();
						System.out.println("res==" + res);

						Bundle b1 = new Bundle();
						b1.putString("text", res);
						msg1.setData(b1);

					} catch (Exception e1) {
						Bundle b1 = new Bundle();
						b1.putString("text", e1.getMessage());
						msg1.setData(b1);
						e1.printStackTrace();
					}
					uploadHandler.sendMessage(msg1);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Back does not return to whatever screen was underneath: it finishes this screen and always
	 * starts ActivityHome.
	 */
	@Override
	public void onBackPressed() {
		finish();
		Intent i = new Intent(ActivityTemplateList.this, ActivityHome.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
	}

	/**
	 * Closes the source opened in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gcmMessageDataSource.close();
	}
}
