/*
 * Builds and drives an on-screen panel for the selected point of interest. It has a compact
 * command box with the scene's logo, name and distance, a larger panel with contact details,
 * average rate and comments, a zoomed-image overlay, and an editor whose vertical bars change the
 * scene's rotation, translation and scale. The constructor inflates the layout and wires each
 * control, and displayScene must then be given the PointsOfInterest, because the handlers read the
 * selected scene from that stored collection. User actions reach the host through one
 * ListenerInformartionBox as InformationEvent objects. Comment, rate and model-download requests
 * run on plain threads and post their view updates back through mHandler.
 */
package com.selrifen.androidar.viewcomponents.tag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.Coordinate;
import com.selrifen.androidar.data.PointOfInterest;
import com.selrifen.androidar.data.PointsOfInterest;
import com.selrifen.androidar.data.data2.Comment;
import com.selrifen.androidar.data.data2.Comments;
import com.selrifen.androidar.utils.BitmapUtil;
import com.selrifen.androidar.utils.PreferencesAndroidAR;
import com.selrifen.androidar.utils.ZipArchiveTools;
import com.selrifen.androidar.viewcomponents.CommentView;
import com.selrifen.androidar.viewcomponents.slideBar.VerticalSeekBar;
import com.selrifen.http.Picture;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The handlers below all read and write the fields of one instance, so the selected scene, the
 * edit buffers and the display modes are shared by every view of the box.
 */
public class InformationBox {

	// This variables get/send information to the host activity /////////////////////
	
	

	private PointsOfInterest objects3D; 

	/**
	 * Only one listener is kept, and every fireInformationEvent overload calls it directly, so it
	 * has to be set with setInformationBoxListener before the user can touch any control.
	 */
	private ListenerInformartionBox listenerTagBox;

	// Buffer for Var3D attributes. If object3D will be updated, than buffer will
	// be updated too. Just use buffer as actual var3D attributes.
	public Coordinate rotationBuffer;

	public Coordinate translationBuffer;

	public Coordinate scaleBuffer;

	// basic var
	private String userName;

	/**
	 * Values of modeOfModification; they pick which buffer the vertical bars write into and how
	 * updateModificationModeButtons lays out the bars and icons.
	 */
	private static final int MODE_ORIENTATION = 1;

	private static final int MODE_TRANSLATION = 2;

	private static final int MODE_SCALE = 3;

	/**
	 * Accepted by setTypeViewsButton to decide which view-switch buttons are shown; any other
	 * value leaves the buttons as they are.
	 */
	public static final int TYPE_VIEW_AROUND_ME = 1000;

	public static final int TYPE_VIEW_AR = 1001;

	public static final int TYPE_VIEW_MAP = 1002;

	public static final int TYPE_VIEW_VR = 1003;

	/**
	 * 0 : picture of the scene. 1 : picture of a comment.
	 */
	private static int MODE_DISPLAY_SCENE = 0;
	private static int MODE_DISPLAY_PICTURE_OF_COMMENT = 1;

	/**
	 * Switched to the comment-picture mode by clickListenerPicture and back to the scene mode when
	 * that picture is closed; the download callback checks it so a finished download does not
	 * replace a comment picture on screen.
	 */
	private int modeDisplayPictureZoomed = MODE_DISPLAY_SCENE;

	/**
	 * Starts in rotation mode, so the editor first opens with the rotation bars.
	 */
	private int modeOfModification = MODE_ORIENTATION;

	// Var to manage view /////////////////////////////////////////////////////
	private boolean inModificationInterface = false;

	/**
	 * Range of each rotation bar. Progress runs from 0 to deltaRotation and is centred, so with
	 * 400 a progress of 250 becomes 250 - 200 = 50 and a progress of 0 becomes -200.
	 */
	private int deltaRotation = 400;

	/**
	 * Range of each translation bar, centred the same way: with 50, a progress of 10 gives 10 - 25
	 * = -15.
	 */
	private int deltaTranslation = 50;

	/**
	 * Range of the scale bar in hundredths: 400 lets the bar reach progress 400, which becomes a
	 * scale of 4.0. setDeltaScale and getDeltaScale convert whole units to and from this form.
	 */
	private int deltaScale = 400;

	// width percentage of the tag on the screen.
	private int _sizeTagpercentage;

	/**
	 * Read once in the constructor and treated as the landscape size; configurationChanged swaps
	 * width and height for portrait.
	 */
	private int widthScreenPhoneLandscapeMode;

	private int heightScreenPhoneLandscapeMode;

	private int heightScreenCurrent;

	/**
	 * Only the current width feeds the layout sums in updateConfiguration.
	 */
	private int widthScreenCurrent;

	/**
	 * Logo width in pixels for the command box, set to 70 in the constructor; loadimage and
	 * updateConfiguration both use it.
	 */
	private int imageSize;

	/**
	 * Side in pixels of the mode button icons drawn by updateModificationModeButtons, set to 40 in
	 * the constructor.
	 */
	private int buttonSize;

	/**
	 * Width given to the title and distance texts, recomputed by updateConfiguration.
	 */
	private int textSize;

	// Icons to change
	private int icon_option2;

	/**
	 * Drawn as the command box logo when the model's logo.png cannot be read.
	 */
	private int icon_option1;

	private int icon_scale_full;

	private int icon_scale;

	private int icon_translation_full;

	private int icon_translation;

	private int icon_rotation_full;

	private int icon_rotation;

	// Interface BUILDING //////////////////////

	// View
	public View view;

	/**
	 * Outer container whose left padding, set in updateConfiguration, pushes the box towards the
	 * right edge of the screen.
	 */
	public RelativeLayout command;

	private ImageView image;

	/**
	 * Touch area of the command box: a horizontal swipe changes scene and a tap toggles
	 * secondLine.
	 */
	private TableLayout box;

	/**
	 * The more-information panel; hidden at start, shown by showMoreInformationWindow, hidden by
	 * its quit button or when the user chooses to attach a picture.
	 */
	public RelativeLayout mapInformationBox;

	/**
	 * Swapped with interfaceModification: when the editor opens or closes, one is made visible and
	 * the other hidden.
	 */
	public RelativeLayout relativeLayoutBox;

	/**
	 * Large copy of the current image inside imageZoomed, filled by updateImage at 500 px on its
	 * longer side.
	 */
	ImageView imageBig;

	// All views for more information view ...
	TextView title_text;

	TextView body_text;

	TextView textViewAdress;

	TextView textViewPhone;

	TextView textViewWebsite;

	/**
	 * Emptied before each comment load and refilled with one CommentView per comment.
	 */
	private TableLayout tableLayoutComments;

	ImageView image_view;

	ImageButton quit_button;

	public RatingBar ratingBarAverage;

	/**
	 * Holds the rate, comment, modify and delete buttons; visible only when a user name was given
	 * and a scene is selected.
	 */
	public RelativeLayout relativeLayoutOptionModels;

	ImageButton imageButtonModifyScene;

	ImageButton imageButtonDeleteScene;

	public ImageView imageButtonRateScene;

	public ImageView imageButtonAddAcommentOnScene;

	// Interface of modification.
	public RelativeLayout interfaceModification;

	public TableRow secondLine;

	/**
	 * Four-step bar (0 to 3) toggled by the archi button; each change is sent to the host.
	 */
	public SeekBar seekbar;

	/**
	 * Labels showing the values behind the three vertical bars; z also shows the scale.
	 */
	public TextView x;

	public TextView y;

	public TextView z;

	/**
	 * Bars 1 and 2 edit x and y in rotation or translation mode and are hidden in scale mode; bar
	 * 3 edits z, or the uniform scale in scale mode.
	 */
	public VerticalSeekBar seekBarVertical1;

	public VerticalSeekBar seekBarVertical2;

	public VerticalSeekBar seekBarVertical3;

	public EditText FourthLine;

	public ImageButton archi;

	public ImageButton imageButtonScale;

	public ImageButton imageButtonTranslation;

	public ImageButton imageButtonRotation;

	public ImageButton imageButtonmodificationMode;

	public ImageButton imageButtonPreviousModel;

	public ImageButton imageButtonNextModel;

	private TextView title;

	private TextView content;

	public Button buttonSave;

	public Button buttonCancel;

	// Loading view
	public RelativeLayout relativeLayout_Loading;

	TextView textView_loading;

	ProgressBar progressBarLoading;

	public ImageButton musicButton;

	public ImageButton movieButton;

	/**
	 * Overlay holding imageBig; opened by tapping the small image or a comment picture and closed
	 * by a tap on it.
	 */
	public RelativeLayout imageZoomed;

	public RadioGroup radiogroup;

	/**
	 * Handed to each CommentView for comment taps; it only prints the tapped view's tag.
	 */
	private View.OnClickListener clickListenerComment;

	/**
	 * Handed to each CommentView; the tapped view's tag names the picture file to show zoomed.
	 */
	private View.OnClickListener clickListenerPicture;

	/**
	 * Shown when the user agrees to attach a picture to a new comment; holds the take-picture
	 * button.
	 */
	public RelativeLayout relativeLayoutCameraButtons;

	
	/**
	 * Unpacks downloaded model archives on the download thread started by updateInformationBox.
	 */
	private ZipArchiveTools ZipTools;


	/**
	 * Constructor for InformationBox.
	 * 
	 * @param context
	 *            Context of application
	 * @param userName_
	 *            name of user (if no user ->null)
	 * @param sizeTagpercentage_
	 *            percentage of the screen use by the tag on landscape
	 *            orientation.
	 * @param display
	 *            context display of window manager
	 */
	public InformationBox(Context context, String userName_,
			int sizeTagpercentage_, Display display) {
		// Field initializers, mHandler among them, run right after this super call, so the handler
		// is bound to the looper of the thread that builds the box. _context is stored first
		// because every setUp method reads it.
		super();

		// get context
		_context = context;
		_sizeTagpercentage = sizeTagpercentage_;

		// Test Login
		if (userName_ != null) {
			userName = userName_;
		}
		// Display.getWidth and getHeight give the size in the orientation at construction time;
		// the code treats that size as landscape, and configurationChanged swaps it for portrait.
		widthScreenPhoneLandscapeMode = display.getWidth();
		heightScreenPhoneLandscapeMode = display.getHeight();
		heightScreenCurrent = heightScreenPhoneLandscapeMode;
		widthScreenCurrent = widthScreenPhoneLandscapeMode;
		imageSize = 70;
		buttonSize = 40;

		// Each icon starts as the nopic drawable until the host passes its own through
		// setIconsRotation, setIconsTranslation and setIconsScale.
		icon_scale = icon_scale_full = icon_translation = icon_translation_full = icon_rotation = icon_rotation_full = icon_option1 = icon_option2 = R.drawable.nopic;

		// setup
		rotationBuffer = new Coordinate();
		// Placeholders until updateOrientationValues replaces the three buffers with copies of the
		// selected scene's values.
		translationBuffer = new Coordinate();
		scaleBuffer = new Coordinate();

		// INTERFACE BUILDING
		// get an instance of the layout inflater for the context
		LayoutInflater factory = LayoutInflater.from(context);

		// inflate the tags_view layout and put in in "view"
		view = factory.inflate(R.layout.box_information, null);

		// Get the main structure
		command = (RelativeLayout) view.findViewById(R.id.Command);

		((RelativeLayout) view.findViewById(R.id.TextRelativeLayout))
				.setPadding(5, 0, 0, 0);

		// Interface building ---------------------------------------

		setUpCommandView();

		setUpMoreInformationView();

		setUpImageZoomed();

		setUpLoading();

		setUpCameraButtons();
		
		// The setUp calls must all run before updateModificationModeButtons and
		// updateConfiguration, which use the bars, labels, buttons and text views looked up here.
		setUpViewsCommand();

		// Initialisation --------------------------------------------------
		updateModificationModeButtons();

		// updateConfiguration ends with loadimage(_id_model) while _id_model is still null, so the
		// command box starts with the icon_option1 placeholder when no file is found at that path.
		updateConfiguration();

		// Only prints the tag of the tapped comment view.
		clickListenerComment = new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("TAG COMMENT:" + v.getTag());
			}
		};
		clickListenerPicture = new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("TAG PICTURE:" + v.getTag());

				// Display the picture on screen zoomed. This image will be close when we click on the image.
				modeDisplayPictureZoomed = InformationBox.MODE_DISPLAY_PICTURE_OF_COMMENT;
				
				// The mode is switched before the image is replaced, so a model download that
				// finishes later sees the comment-picture mode and leaves this picture on screen.
				// The path is the external storage root, the pictures folder resource, then the
				// view's tag plus .jpg; a missing or unreadable file shows the placeholder.
				updateImage(Environment.getExternalStorageDirectory().toString()
						+ _context.getResources().getString(R.string.sdcard_path_pictures)
						+ v.getTag() + ".jpg");
				
				imageZoomed.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.zoom_enter));
				imageZoomed.setVisibility(View.VISIBLE);
			}
		};
		
		// Created last; only the download thread uses it, and that thread starts from
		// updateInformationBox, which the constructor does not call.
		ZipTools = new ZipArchiveTools();
	}
	
	LinearLayout linearLayoutViews;
	LinearLayout linearLayoutOtherViews;
	
	/**
	 * Wires the view-switch row: one button opens or closes the row of other views, and each view
	 * button sends its event with -1 as the value, leaving the actual switch to the listener.
	 */
	private void setUpViewsCommand() {
		
		linearLayoutViews = (LinearLayout) view.findViewById(R.id.LinearLayoutViews);
		linearLayoutViews.setVisibility(View.VISIBLE);
		
		linearLayoutOtherViews = (LinearLayout) view.findViewById(R.id.LinearLayoutOtherViews);
		ImageButton imageButtonViews = (ImageButton) view.findViewById(R.id.ImageButtonViews);
		imageButtonViews.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isShown is false when the row or any ancestor is hidden, so a tap opens the row
				// whenever it cannot currently be seen.
				if(!linearLayoutOtherViews.isShown()) {
					linearLayoutOtherViews.setVisibility(View.VISIBLE);
				}
				else {
					linearLayoutOtherViews.setVisibility(View.GONE);
				}
			}
		});
		
		ImageButton imageButtonARView = (ImageButton) view.findViewById(R.id.ImageButtonARView);
		imageButtonARView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Just goto AR view ..
				fireInformationEvent(InformationEvent.BUTTON_AR_VIEW, -1);
			}
		});
		ImageButton imageButtonListView = (ImageButton) view.findViewById(R.id.ImageButtonListView);
		imageButtonListView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goto List view ..
				fireInformationEvent(InformationEvent.BUTTON_LIST_VIEW, -1);
			}
		});
		ImageButton imageButtonVRView = (ImageButton) view.findViewById(R.id.ImageButtonVRView);
		imageButtonVRView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goto VR view ..
				fireInformationEvent(InformationEvent.BUTTON_VR_VIEW, -1);
			}
		});
		ImageButton imageButtonMapView = (ImageButton) view.findViewById(R.id.ImageButtonMapView);
		imageButtonMapView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goto Map view ..
				fireInformationEvent(InformationEvent.BUTTON_MAP_VIEW, -1);
			}
		});
		
	}
	
	/**
	 * Looks up the camera row; its only button asks the host to take a picture for the most recent
	 * comment.
	 */
	private void setUpCameraButtons() {
		
		relativeLayoutCameraButtons = (RelativeLayout) view.findViewById(R.id.RelativeLayoutCameraButtons);
		ImageButton imageButtonTakePicture = (ImageButton) view.findViewById(R.id.ImageButtonTakePicture);
		imageButtonTakePicture.setOnClickListener(new View.OnClickListener() {
			// id_comment stays null until a comment has been added, and whatever value it holds is
			// sent with TAKE_PICTURE_BUTTON_PUSHED.
			public void onClick(View v) {
				// Goto Camera to take a picture
				fireInformationEvent(InformationEvent.TAKE_PICTURE_BUTTON_PUSHED, id_comment);
			}
		});
		
		
	}
	
	/**
	 * Looks up the loading overlay and clears its message; setTextLoading shows it and hideLoading
	 * fades it out.
	 */
	private void setUpLoading() {
		relativeLayout_Loading = (RelativeLayout) view
				.findViewById(R.id.RelativeLayoutLoading);

		textView_loading = (TextView) view
				.findViewById(R.id.TextViewMesageLoading);
		textView_loading.setText("");

		progressBarLoading = (ProgressBar) view
				.findViewById(R.id.ProgressBarLoading);
	}

	public void setTextLoading(String text) {
		relativeLayout_Loading.setVisibility(View.VISIBLE);
		textView_loading.setText(text);
	}

	public void hideLoading() {
		relativeLayout_Loading.startAnimation(AnimationUtils.loadAnimation(
				_context, R.anim.fade_out));
		relativeLayout_Loading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the zoomed overlay hidden, with a 20 by 30 placeholder in imageBig until updateImage
	 * draws the scene's logo there.
	 */
	private void setUpImageZoomed() {
		// Image Zoom
		imageZoomed = (RelativeLayout) view.findViewById(R.id.ImageZoomed);
		imageZoomed.setVisibility(View.INVISIBLE);
		imageBig = (ImageView) view.findViewById(R.id.ImageViewZoomed);
		imageBig.setImageBitmap(BitmapUtil.prepareBitmap(_context.getResources().getDrawable(R.drawable.nopic),
				20, 30));
		// The listener keeps the down position and decides on release. In scene mode a move left
		// by more than 15 px (down at x 100, up at 80, since 100 > 80 + 15) selects the next
		// scene, a move right by more than 15 px does nothing, and anything smaller counts as a
		// tap and closes the overlay.
		imageBig.setOnTouchListener(new OnTouchListener() {
			private boolean down = false;

			private float x, y;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					down = true;
					x = event.getX();
					y = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					if (modeDisplayPictureZoomed == MODE_DISPLAY_SCENE) {
						if (x > event.getX() + 15) {
							// Goto Next model
							PointOfInterest poi = objects3D
									.selectNextScene(0);
							objects3D.selectScene(poi.id_scene);
							updateInformationBox(objects3D);
							displayScene(objects3D);
							fireInformationEvent(InformationEvent.BUTTON_NEXT_MODEL, -1);
						} else if (x < event.getX() - 15) {
							// A swipe to the right does nothing here
						} else {
							// Else hide the layout
							imageZoomed.startAnimation(AnimationUtils.loadAnimation(
									_context, R.anim.zoom_exit));
							imageZoomed.setVisibility(View.INVISIBLE);
						}
					}
					else if (modeDisplayPictureZoomed == MODE_DISPLAY_PICTURE_OF_COMMENT) {
						// Just came back to previous state
						imageZoomed.setVisibility(View.INVISIBLE);
						// In comment-picture mode any release closes the overlay, and
						// updateInformationBox draws the scene's logo back into both image views,
						// replacing the comment picture.
						updateInformationBox(objects3D);
						modeDisplayPictureZoomed = MODE_DISPLAY_SCENE;
					}
				default:
					break;
				}

				// Returning true keeps the later events of the gesture coming to this listener,
				// which the ACTION_UP branch needs.
				return true;
			}

		});

	}

	/**
	 * Builds the more-information panel: the small image opens the zoomed overlay, the text fields
	 * get automatic links, quit hides the panel, a horizontal swipe changes scene, and the rate
	 * and comment buttons open dialogs. The panel ends hidden.
	 */
	private void setUpMoreInformationView() {
		mapInformationBox = (RelativeLayout) view
				.findViewById(R.id.MapInformationBox);

		// Set up the image view..
		image_view = (ImageView) view.findViewById(R.id.Image);
		image_view.setImageBitmap(BitmapUtil.prepareBitmap(_context.getResources().getDrawable(R.drawable.nopic),
				20, 30));
		image_view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					imageZoomed.startAnimation(AnimationUtils.loadAnimation(
							_context, R.anim.zoom_enter));
					imageZoomed.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

		// Set up the text view..
		title_text = (TextView) view.findViewById(R.id.TitleText);
		title_text.setText("Title");

		body_text = (TextView) view.findViewById(R.id.bodyText);
		body_text.setText("");

		textViewAdress = (TextView) view.findViewById(R.id.TextViewAdress);
		textViewAdress.setText("");
		// The mask is set here and applies to the text set later in updateInformationBox, turning
		// addresses, phone numbers and web addresses into tappable links.
		textViewAdress.setAutoLinkMask(Linkify.MAP_ADDRESSES);

		textViewPhone = (TextView) view.findViewById(R.id.TextViewPhone);
		textViewPhone.setText("");
		textViewPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS);

		textViewWebsite = (TextView) view.findViewById(R.id.TextViewWebsite);
		textViewWebsite.setText("");
		textViewWebsite.setAutoLinkMask(Linkify.WEB_URLS);

		// Set up Quit button
		quit_button = (ImageButton) view.findViewById(R.id.Quit);
		// Fires BUTTON_QUIT_MORE_INFORMATION with the selected scene's id, so closing the panel
		// needs a collection stored by displayScene.
		quit_button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					// Fade out the layout ...
					 mapInformationBox.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.push_down_out));


					mapInformationBox.setVisibility(View.INVISIBLE);

					fireInformationEvent(InformationEvent.BUTTON_QUIT_MORE_INFORMATION,
							objects3D.getSceneSelected().id_scene);
				}
				return false;
			}
		});

		// GO TO NEXT MODEL WITH A GESTURE;
		TableLayout tab = (TableLayout) view
				.findViewById(R.id.TableLayoutViewFurtherInformation);
		// Same 15 px rule as the command box: a left swipe selects the next scene and a right
		// swipe the previous one, with both panels refreshed before the host is told; a smaller
		// move does nothing here.
		tab.setOnTouchListener(new OnTouchListener() {

			private boolean down = false;

			private float x, y;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					down = true;
					x = event.getX();
					y = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					if (x > event.getX() + 15) {
						// Goto Next model
						PointOfInterest poi = objects3D
								.selectNextScene(0);
						objects3D.selectScene(poi.id_scene);
						updateInformationBox(objects3D);
						displayScene(objects3D);
						fireInformationEvent(InformationEvent.BUTTON_NEXT_MODEL, -1);
					} else if (x < event.getX() - 15) {
						// Else goto previous model

						PointOfInterest poi = objects3D
								.selectPreviousScene(0);
						objects3D.selectScene(poi.id_scene);
						updateInformationBox(objects3D);
						displayScene(objects3D);
						fireInformationEvent(InformationEvent.BUTTON_PREVIOUS_MODEL, -1);
					}

				default:
					break;
				}

				return true;
			}

		});

		// Options of the scene.
		relativeLayoutOptionModels = (RelativeLayout) view
				.findViewById(R.id.RelativeLayoutOptionModels);
		imageButtonModifyScene = (ImageButton) view
				.findViewById(R.id.ImageButtonModifyScene);
		imageButtonDeleteScene = (ImageButton) view
				.findViewById(R.id.ImageButtonDeleteScene);

		// Display comments .....
		ratingBarAverage = (RatingBar) view
				.findViewById(R.id.RatingBarAverageRate);
		tableLayoutComments = (TableLayout) view
				.findViewById(R.id.TableLayoutComments);

		// Set up option buttons for logged users ..
		// Set up rate button
		imageButtonRateScene = (ImageButton) view
				.findViewById(R.id.ImageButtonRateScene);
		// Opens a fresh dialog on each click and restores the user's earlier rate. The listener is
		// attached after setRating, so restoring that value does not send it; a later change of
		// the bar hides it, shows the sending layout and starts sendAndgetLastRate.
		imageButtonRateScene.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				ratedialog = new Dialog(_context);

				ratedialog.setContentView(R.layout.mylennsview_rate);

				final RelativeLayout layoutLoading = (RelativeLayout) ratedialog
						.findViewById(R.id.RelativeLayoutSending);

				final RatingBar ratebar = (RatingBar) ratedialog
						.findViewById(R.id.RatingBar01);
				ratebar.setVisibility(View.VISIBLE);
				layoutLoading.setVisibility(View.GONE);

				if (objects3D.getSceneSelected().user_has_rated) {
					// Update the rate to put .
					ratebar
							.setRating(objects3D.getSceneSelected().rate_user);
				}

				ratebar.setMinimumHeight(200);
				// A step of 1 keeps the chosen rate a whole number, matching the int cast when it
				// is sent.
				ratebar.setStepSize(1);
				ratebar
						.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
							public void onRatingChanged(RatingBar ratingBar,
									float rating, boolean fromUser) {

								// Loading
								ratebar.setVisibility(View.GONE);
								layoutLoading.setVisibility(View.VISIBLE);

								sendAndgetLastRate((int) rating, userName);
							}
						});

				ratedialog.setTitle("Rate this "
						+ objects3D.getSceneSelected().category + ":");
				ratedialog.show();
			}
		});

		// Set up add a comment.
		imageButtonAddAcommentOnScene = (ImageButton) view
				.findViewById(R.id.ImageButtonAddACommentOnScene);
		// Each release opens a fresh comment dialog. Send hides the text box and buttons and shows
		// the sending layout while add_Comments posts the text on a worker thread;
		// add_CommentsDisplayUI or its error counterpart dismisses the dialog afterwards. Cancel
		// just dismisses it.
		imageButtonAddAcommentOnScene.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					newComment = new Dialog(_context);

					newComment.setContentView(R.layout.mylennsview_newcomment);

					final EditText text_comment = (EditText) newComment
							.findViewById(R.id.EditText01);

					final RelativeLayout layoutLoading = (RelativeLayout) newComment
							.findViewById(R.id.RelativeLayoutSending);

					final RelativeLayout layoutOptions = (RelativeLayout) newComment
							.findViewById(R.id.RelativeLayoutButtonOptions);

					(newComment.findViewById(R.id.ButtonSend))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									text_comment.setVisibility(View.GONE);
									layoutOptions.setVisibility(View.GONE);
									layoutLoading.setVisibility(View.VISIBLE);

									// Send the comment to the server
									add_Comments(text_comment.getText()
											.toString(), userName,
											objects3D.getSceneSelected());
								}
							});

					(newComment.findViewById(R.id.ButtonCancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									newComment.dismiss();
								}
							});

					newComment.show();
				}
				return true;
			}
		});

		
		// Hidden until it is opened.
		mapInformationBox.setVisibility(View.INVISIBLE);
		
	}


	/**
	 * Shows a file in both the small image and the zoomed overlay, scaled so the longer side fits
	 * 100 px and 500 px. A 400 by 200 file gives 100/400 = 0.25, so 100 by 50, and 500/400 = 1.25
	 * in the overlay, so 500 by 250. A missing or undecodable file is first replaced by a 150 by
	 * 150 placeholder.
	 */
	private void updateImage(String pathAndFullFileName) {

		Bitmap im = null;

		// decodeFile returns null for an image it cannot read, so the null test below also covers
		// a file that exists but cannot be decoded.
		if ((new File(pathAndFullFileName)).exists())
			im = BitmapFactory.decodeFile(pathAndFullFileName);
		if (im == null)
			im = BitmapUtil.prepareBitmap(_context.getResources().getDrawable(R.drawable.nopic), 150, 150);

		int w = im.getWidth();
		int h = im.getHeight();

		Matrix m = new Matrix();

		float factorw = (float) 100 / w;
		float factorh = (float) 100 / h;

		if (w > h)
			m.postScale(factorw, factorw);
		else
			m.postScale(factorh, factorh);

		// User to display the image on the screen ...
		image_view.setImageBitmap(Bitmap.createBitmap(im, 0, 0, w, h, m, true));

		// Zoomed image
		m = new Matrix();
		factorw = (float) 500 / w;
		factorh = (float) 500 / h;

		if (w > h)
			m.postScale(factorw, factorw);
		else
			m.postScale(factorh, factorh);

		// User to display the image on the screen ...
		imageBig.setImageBitmap(Bitmap.createBitmap(im, 0, 0, w, h, m, true));

	}

	/**
	 * Wires the command box and the editor: swipes and buttons step through scenes, the vertical
	 * bars write into the buffers and report each change, and Save or Cancel closes the editor.
	 * updateModificationModeButtons and updateConfiguration use the labels, bars and buttons found
	 * here, so this runs before them.
	 */
	@SuppressWarnings("deprecation")
	private void setUpCommandView() {
		// Set up 3D model image
		image = ((ImageView) view.findViewById(R.id.ImageModel));

		box = (TableLayout) view.findViewById(R.id.Box);
		// Decides on release with the 15 px rule: down at x 100 and up at 80 selects the next
		// scene, up at 120 the previous one. A swipe here refreshes only the command box through
		// displayScene. A smaller move hides the second line and the bars if the second line is
		// showing, or shows the second line otherwise.
		box.setOnTouchListener(new OnTouchListener() {

			private boolean down = false;

			private float x, y;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					down = true;
					x = event.getX();
					y = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					if (x > event.getX() + 15) {
						// Goto Next model
						PointOfInterest poi = objects3D
								.selectNextScene(0);
						objects3D.selectScene(poi.id_scene);
						displayScene(objects3D);
						fireInformationEvent(InformationEvent.BUTTON_NEXT_MODEL, -1);
					} else if (x < event.getX() - 15) {
						// Else goto previous model

						PointOfInterest poi = objects3D
								.selectPreviousScene(0);
						objects3D.selectScene(poi.id_scene);
						displayScene(objects3D);
						fireInformationEvent(InformationEvent.BUTTON_PREVIOUS_MODEL, -1);

					} else if (secondLine.isShown()) {
						// Just came back to previous state
						secondLine.setVisibility(View.GONE);
						seekbar.setVisibility(View.GONE);
						FourthLine.setVisibility(View.GONE);
					} else {
						// Go the second line of the command box
						secondLine.startAnimation(AnimationUtils
								.loadAnimation(_context, R.anim.fade));
						secondLine.setVisibility(View.VISIBLE);

						seekbar.setVisibility(View.GONE);
						FourthLine.setVisibility(View.GONE);
					}

					down = false;
				default:
					break;
				}

				return true;
			}
		});

		interfaceModification = (RelativeLayout) view
				.findViewById(R.id.InterfaceModification);
		relativeLayoutBox = (RelativeLayout) view
				.findViewById(R.id.RelativeLayoutBox);

		secondLine = (TableRow) view.findViewById(R.id.SecondLine);

		seekbar = (SeekBar) view.findViewById(R.id.ThirdLine);
		// The bar gives whole steps from 0 to 3, and each step is forwarded unchanged as SEEKBAR_PROGRESS.
		seekbar.setMax(3);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				fireInformationEvent(InformationEvent.SEEKBAR_PROGRESS, progress);
			}
		});

		x = (TextView) view.findViewById(R.id.x);
		y = (TextView) view.findViewById(R.id.y);
		z = (TextView) view.findViewById(R.id.z);

		seekBarVertical1 = (VerticalSeekBar) view
				.findViewById(R.id.VerticalSeekBar1);

		seekBarVertical1
				.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(VerticalSeekBar seekBar) {
					}

					public void onStartTrackingTouch(VerticalSeekBar seekBar) {
					}

					// Only moves with fromUser true change the buffer and reach the host; other
					// calls just refresh the label. In rotation mode progress 300 with
					// deltaRotation 400 stores 300 - 200 = 100 as x; in translation mode progress
					// 40 with deltaTranslation 50 stores 15. Scale mode has no branch, since this
					// bar is hidden then.
					public void onProgressChanged(VerticalSeekBar seekBar,
							int progress, boolean fromUser) {
						System.out.println(fromUser);
						if (modeOfModification == MODE_ORIENTATION) {
							if (fromUser) {
								int i = progress - deltaRotation / 2;
								rotationBuffer.setX(i);

								fireInformationEvent(InformationEvent.SEEKBAR_VERTICAL_ROTATION_1_PROGRESS, rotationBuffer
										.getX());
							}
							x.setText("x:" + rotationBuffer.getX());

						} else if (modeOfModification == MODE_TRANSLATION) {
							if (fromUser) {
								int i = progress
										- deltaTranslation / 2;
								x.setText("x:" + translationBuffer.getX());

								translationBuffer.setX(i);

								fireInformationEvent(InformationEvent.SEEKBAR_VERTICAL_TRANSLATION_1_PROGRESS,
										translationBuffer.getX());
							}
							x.setText("x:" + translationBuffer.getX());
						}
					}
				});

		seekBarVertical2 = (VerticalSeekBar) view
				.findViewById(R.id.VerticalSeekBar2);
		seekBarVertical2
				.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(VerticalSeekBar seekBar) {
					}

					public void onStartTrackingTouch(VerticalSeekBar seekBar) {
					}

					// Same mapping for y: rotation progress 100 with deltaRotation 400 gives -100,
					// and translation progress 25 with deltaTranslation 50 gives 0.
					public void onProgressChanged(VerticalSeekBar seekBar,
							int progress, boolean fromUser) {

						if (modeOfModification == MODE_ORIENTATION) {
							if (fromUser) {

								int i = progress - deltaRotation / 2;
								rotationBuffer.setY(i);

								fireInformationEvent(InformationEvent.SEEKBAR_VERTICAL_ROTATION_2_PROGRESS, rotationBuffer
										.getY());
							}
							y.setText("y:" + rotationBuffer.getY());
						} else if (modeOfModification == MODE_TRANSLATION) {

							if (fromUser) {

								int i = progress
										- deltaTranslation / 2;
								translationBuffer.setY(i);

								fireInformationEvent(InformationEvent.SEEKBAR_VERTICAL_TRANSLATION_2_PROGRESS,
										translationBuffer.getY());
							}
							y.setText("y:" + translationBuffer.getY());

						}
					}
				});

		seekBarVertical3 = (VerticalSeekBar) view
				.findViewById(R.id.VerticalSeekBar3);
		seekBarVertical3
				.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(VerticalSeekBar seekBar) {
					}

					public void onStartTrackingTouch(VerticalSeekBar seekBar) {
					}

					// Third bar: z in rotation and translation modes. In scale mode the progress
					// in hundredths sets one value on all three axes, so progress 150 gives a
					// uniform scale of 1.5, and the label shows 1.5 without an axis prefix.
					public void onProgressChanged(VerticalSeekBar seekBar,
							int progress, boolean fromUser) {
						if (modeOfModification == MODE_ORIENTATION) {
							if (fromUser) {

								int i = progress - deltaRotation / 2;
								rotationBuffer.setZ(i);

								fireInformationEvent(InformationEvent.SEEKBAR_VERTICAL_ROTATION_3_PROGRESS, rotationBuffer
										.getZ());
							}
							z.setText("z:" + rotationBuffer.getZ());

						} else if (modeOfModification == MODE_TRANSLATION) {

							if (fromUser) {

								int i = progress
										- deltaTranslation / 2;
								translationBuffer.setZ(i);

								fireInformationEvent(InformationEvent.SEEKBAR_VERTICAL_TRANSLATION_3_PROGRESS,
										translationBuffer.getZ());
							}
							z.setText("z:" + translationBuffer.getZ());

						} else if (modeOfModification == MODE_SCALE) {
							if (fromUser) {
								scaleBuffer.setZ(progress / 100.0f);
								scaleBuffer.setY(scaleBuffer.getZ());
								scaleBuffer.setX(scaleBuffer.getZ());
								fireInformationEvent(InformationEvent.SEEKBAR_VERTICAL_SCALE_PROGRESS, scaleBuffer
										.getZ());
							}

							z.setText("" + scaleBuffer.getZ());
						}
					}
				});

		FourthLine = (EditText) view.findViewById(R.id.EditText);

		archi = (ImageButton) view.findViewById(R.id.archi);
		// Toggles the four-step bar and marks the button selected while the bar is shown, so the
		// selected state follows the bar.
		archi.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (seekbar.isShown()) {
						seekbar.setVisibility(View.GONE);
						archi.setSelected(false);
					} else {
						seekbar.startAnimation(AnimationUtils.loadAnimation(
								_context, R.anim.fade));
						seekbar.setVisibility(View.VISIBLE);
						archi.setSelected(true);
					}
				}
				return false;
			}
		});

		imageButtonmodificationMode = (ImageButton) view
				.findViewById(R.id.ImageButtonmodificationMode);
		// Opens the editor only when it is hidden. The buffers are refreshed from the scene before
		// the bars are set, so the bars start at the scene's stored values rather than at
		// leftovers of a cancelled edit.
		imageButtonmodificationMode.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!interfaceModification.isShown()) {
						interfaceModification.startAnimation(AnimationUtils
								.loadAnimation(_context, R.anim.push_left_in));
						relativeLayoutBox.startAnimation(AnimationUtils
								.loadAnimation(_context, R.anim.push_down_out));
						interfaceModification.setVisibility(View.VISIBLE);
						relativeLayoutBox.setVisibility(View.INVISIBLE);

						updateOrientationValues();
						updateModificationModeButtons();
						inModificationInterface = true;
					}
				}
				return false;
			}
		});

		musicButton = (ImageButton) view.findViewById(R.id.musicButton);
		// A selected button sends pause and becomes unselected; an unselected one sends start and
		// becomes selected, so the selection state tracks what was last asked of the host.
		musicButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (musicButton.isSelected()) {
						musicButton.setSelected(false);
						fireInformationEvent(InformationEvent.BUTTON_MUSIC_PAUSE, -1);
					} else {
						musicButton.setSelected(true);
						fireInformationEvent(InformationEvent.BUTTON_MUSIC_START, -1);
					}
				}
				return false;
			}
		});

		movieButton = (ImageButton) view.findViewById(R.id.MovieButton);
		// Same toggle as the music button, with the movie start and pause events.
		movieButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (movieButton.isSelected()) {
						movieButton.setSelected(false);

						fireInformationEvent(InformationEvent.BUTTON_MOVIE_PAUSE, -1);
					} else {
						movieButton.setSelected(true);

						fireInformationEvent(InformationEvent.BUTTON_MOVIE_START, -1);
					}
				}
				return false;
			}
		});

		title = (TextView) view.findViewById(R.id.TitleComment);
		title.setText(" ");

		content = (TextView) view.findViewById(R.id.Comment);
		content.setText(" ");

		imageButtonRotation = (ImageButton) view
				.findViewById(R.id.ImagaButtonRotation);
		imageButtonRotation.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					// Switching mode rebuilds the bars from the buffers, so values already set in
					// another mode stay in the buffers until Save or Cancel.
					modeOfModification = MODE_ORIENTATION;

					// Update interface and icons...
					updateModificationModeButtons();

				default:
					break;
				}
				return false;
			}

		});

		imageButtonTranslation = (ImageButton) view
				.findViewById(R.id.ImageButtonTranslation);
		imageButtonTranslation.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					modeOfModification = MODE_TRANSLATION;

					// Update interface and icons...
					updateModificationModeButtons();

				default:
					break;
				}
				return false;
			}
		});

		imageButtonScale = (ImageButton) view
				.findViewById(R.id.ImageButtonScale);
		imageButtonScale.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					modeOfModification = MODE_SCALE;

					// Update view and icons...
					updateModificationModeButtons();

				default:
					break;
				}
				return false;
			}
		});

		buttonCancel = (Button) view.findViewById(R.id.ButtonCancel);
		buttonCancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The scene's stored values are sent back with BUTTON_CANCEL_MODIFICATION, so the listener can
					// undo any live changes made while the bars were moved. The buffers keep the
					// discarded edits until they are refreshed from the scene.
					interfaceModification.startAnimation(AnimationUtils
							.loadAnimation(_context, R.anim.push_right_out));
					relativeLayoutBox.startAnimation(AnimationUtils
							.loadAnimation(_context, R.anim.push_up_in));
					relativeLayoutBox.setVisibility(View.VISIBLE);
					interfaceModification.setVisibility(View.INVISIBLE);

					// Reset Everything...
					fireInformationEvent(
							InformationEvent.BUTTON_CANCEL_MODIFICATION, objects3D
									.getSceneSelected()._rotation, objects3D
									.getSceneSelected()._translation, objects3D
									.getSceneSelected()._scale);

					inModificationInterface = false;

				default:
					break;
				}
				return false;
			}
		});

		buttonSave = (Button) view.findViewById(R.id.ButtonSave);
		buttonSave.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				// The buffer objects themselves are handed to the scene, not copies; they stay
				// shared until the next updateOrientationValues gives the buffers fresh
				// Coordinates. The host receives the new values before UpdateSceneOnServer is
				// called with the user name.
				case MotionEvent.ACTION_UP:

					// Change values for the object selected
					objects3D.getSceneSelected()._rotation = rotationBuffer;
					objects3D.getSceneSelected()._translation = translationBuffer;
					objects3D.getSceneSelected()._scale = scaleBuffer;

					interfaceModification.startAnimation(AnimationUtils
							.loadAnimation(_context, R.anim.push_right_out));
					relativeLayoutBox.startAnimation(AnimationUtils
							.loadAnimation(_context, R.anim.push_up_in));
					relativeLayoutBox.setVisibility(View.VISIBLE);

					interfaceModification.setVisibility(View.INVISIBLE);

					fireInformationEvent(
							InformationEvent.BUTTON_SAVE_MODIFICATION, rotationBuffer,
							translationBuffer, scaleBuffer);

					// Update the scene on the server ...
					objects3D.getSceneSelected().UpdateSceneOnServer(_context,
							userName);

					inModificationInterface = false;

				default:
					break;
				}
				return false;
			}
		});

		imageButtonNextModel = (ImageButton) view
				.findViewById(R.id.ImageButtonNext);
		// selectNextScene(0) returns a scene whose id is then selected; both panels are refreshed
		// before BUTTON_NEXT_MODEL goes out, so the listener already sees the new selection.
		imageButtonNextModel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Goto Next model
					PointOfInterest poi = objects3D.selectNextScene(0);

					objects3D.selectScene(poi.id_scene);
					updateInformationBox(objects3D);
					displayScene(objects3D);
					fireInformationEvent(InformationEvent.BUTTON_NEXT_MODEL, -1);

				default:
					break;
				}

				return false;
			}
		});

		imageButtonPreviousModel = (ImageButton) view
				.findViewById(R.id.ImageButtonPrevious);
		// Mirror of the next button, using selectPreviousScene and BUTTON_PREVIOUS_MODEL.
		imageButtonPreviousModel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					//Goto Previors model
					PointOfInterest poi = objects3D
							.selectPreviousScene(0);

					objects3D.selectScene(poi.id_scene);
					updateInformationBox(objects3D);
					displayScene(objects3D);
					fireInformationEvent(InformationEvent.BUTTON_PREVIOUS_MODEL, -1);

				default:
					break;
				}

				return false;
			}
		});

		ImageView moreInformation = (ImageView) view
				.findViewById(R.id.ImageButtonmore);
		// Refreshes and shows the more-information panel before telling the host the selected
		// scene's id.
		moreInformation.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					showMoreInformationWindow(objects3D);
					fireInformationEvent(InformationEvent.BUTTON_MORE_INFORMATION, objects3D
							.getSceneSelected().id_scene);

				default:
					break;
				}
				return false;
			}

		});

	}

	/**
	 * Opens the panel from outside; the refresh also starts a comment load and, when the model
	 * folder is missing, a model download.
	 */
	public void showMoreInformationWindow(PointsOfInterest objects3D_) {
		updateInformationBox(objects3D_);

		mapInformationBox.startAnimation(AnimationUtils.loadAnimation(_context,
				R.anim.push_up_in));
		mapInformationBox.setVisibility(View.VISIBLE);

	}

	/**
	 * Last model id drawn by loadimage, kept so updateConfiguration can redraw the logo after an
	 * orientation change.
	 */
	private String _id_model;

	private Context _context;

	/**
	 * Written only inside the posted runnable, on the handler's thread, just before
	 * load_CommentsDisplayUI reads it; null means the load failed or no scene was selected.
	 */
	private ArrayList<Comment> my_comments_loaded;

	/**
	 * Server id of the most recent comment, or null after a failed attempt; sent with the picture
	 * events.
	 */
	private String id_comment;

	/**
	 * The rate dialog opened most recently; getLastRate dismisses it when the send ends.
	 */
	private Dialog ratedialog;

	Dialog newComment;

	/**
	 * The newest comment-loading thread; results posted by any older thread are dropped.
	 */
	private Thread thread_LoadComment;
	// Ids of the models being downloaded; read and written on the UI thread only.
	private final Set<String> modelsDownloading = new HashSet<String>();

	/**
	 * Refreshes the more-information panel for the selected scene. It clears the comments and
	 * starts a new load, starts a model download when the model folder is missing, then fills the
	 * image, title, texts and rate, hiding any text view whose value is empty. The rate and
	 * comment buttons need a user name; modify and delete also need that user to be the scene's
	 * creator.
	 */
	private void updateInformationBox(final PointsOfInterest objects3D_) {
		final PointOfInterest tag = objects3D_.getSceneSelected();

		// load the comments into a table.

		// Hide the table.. first
		tableLayoutComments.removeAllViews();

		// Display the layout for users to see that we are loading the comments.
		((RelativeLayout) view
				.findViewById(R.id.RelativeLayoutLoadingComments))
				.setVisibility(View.VISIBLE);

		// Real loading of comments..
		load_Comments();

		if (tag != null) {
			// Re-selects the same scene by id in the collection passed in.
			objects3D_.selectScene(tag.id_scene);

			final String modelFolder = Environment.getExternalStorageDirectory().toString()
					+ _context.getResources().getString(R.string.sdcard_path_models)
					+ tag.id_model;
			File mFolder = new File(modelFolder);
			// The add in the else branch returns false when the id is already in the set, so a
			// second refresh during a download does not start another; the id is removed on the UI
			// thread once that download ends, whatever its result.
			if (mFolder.exists())
				System.out.println("Model on SD Card");
			else if (modelsDownloading.add(tag.id_model)) {
				System.out.println("Model not on SD card ");
				final String zipPath = Environment.getExternalStorageDirectory().toString()
						+ _context.getResources().getString(R.string.sdcard_path_zip);
				final String webModelPath = _context.getResources().getString(R.string.web_path_downloadmodel);
				final String modelsBase = Environment.getExternalStorageDirectory().toString()
						+ _context.getResources().getString(R.string.sdcard_path_models);
				
				// The download and unpack run on a separate thread, and the logo is refreshed
				// on the UI thread afterwards.
				new Thread() {
					public void run() {
				// Both paths must resolve strictly inside their base folders before anything is
				// fetched, so an id_model whose path leads out of the models or zip folder stops
				// the download and counts as a failure.
				boolean result = isInsideFolder(modelsBase, modelFolder)
						&& isInsideFolder(zipPath, zipPath + tag.id_model + ".zip")
						&& Picture.downloadFileFromWebToLocal(zipPath
						+ tag.id_model + ".zip", webModelPath
						+ tag.id_model + ".zip");
				if (result) {
					System.out.println("Model Download success");
					File mFolder = new File(modelFolder);
					// The zip's entries begin with the model's folder, so it is unpacked into the
					// models folder, as Model.unZIPModel does. A failed unpack is only
					// logged, and the logo refresh falls back to the placeholder.
					if (!mFolder.exists())
						mFolder.mkdirs();
					try {
						ZipTools	.decompressArchiveToPath(zipPath
								+ tag.id_model + ".zip", modelsBase);
					} catch (Exception e) {
						Log.e("Zip Exception!", e.getMessage());
					}

				} else
					System.out.println("Model Download failure ");

						// Runs on the UI thread: the logo is redrawn only if the same scene is
						// still selected and no comment picture is zoomed, so a late download does
						// not replace a newer view.
						mHandler.post(new Runnable() {
							public void run() {
								modelsDownloading.remove(tag.id_model);
								if (objects3D_.getSceneSelected() == tag
										&& modeDisplayPictureZoomed == MODE_DISPLAY_SCENE)
									updateImage(modelFolder + "/logo.png");
							}
						});
					}
				}.start();
			}

			// Drawn at once, even while a download runs; a missing logo gives the placeholder
			// until the posted refresh.
			updateImage(Environment.getExternalStorageDirectory().toString()
					+ _context.getResources().getString(R.string.sdcard_path_models)
					+ tag.id_model + "/logo.png");

			// The cast truncates the distance to whole meters, so 12.9 shows as 12.
			title_text.setText(tag.name + "   -   "
					+ (int) tag.distanceFromUser + " meters");

			// description
			if (!tag.description.equals("")) {
				body_text.setText(tag.description);
				body_text.setVisibility(View.VISIBLE);
			} else
				body_text.setVisibility(View.GONE);

			// adress
			if (!tag.adress.equals("")) {
				textViewAdress.setText(tag.adress);
				textViewAdress.setVisibility(View.VISIBLE);
			} else
				textViewAdress.setVisibility(View.GONE);

			// Phone number
			if (!tag.phoneNumber.equals("")) {
				textViewPhone.setText(tag.phoneNumber);
				textViewPhone.setVisibility(View.VISIBLE);
			} else
				textViewPhone.setVisibility(View.GONE);

			// Web site
			if (!tag.website.equals("")) {
				textViewWebsite.setText(tag.website);
				textViewWebsite.setVisibility(View.VISIBLE);
			} else
				textViewWebsite.setVisibility(View.GONE);

			// Update of rate
			if (tag.isIs_rate_average()) {
				ratingBarAverage.setRating(tag.getRate_average());
				ratingBarAverage.setVisibility(View.VISIBLE);
			} else
				ratingBarAverage.setVisibility(View.GONE);

		} else
			title_text.setText("Error while trying to get the content ...");

		// If login display button rate, etc
		if (userName != null && tag != null) {
			relativeLayoutOptionModels.setVisibility(View.VISIBLE);
			// See if the user in charge of this scene.
			if (userName.equals(tag.creator)) {
				imageButtonModifyScene.setVisibility(View.VISIBLE);
				imageButtonDeleteScene.setVisibility(View.VISIBLE);
			} else {
				imageButtonModifyScene.setVisibility(View.GONE);
				imageButtonDeleteScene.setVisibility(View.GONE);
			}
		} else
			relativeLayoutOptionModels.setVisibility(View.GONE);

	}

	/**
	 * Checks that path, after resolving links and dot parts, lies below baseFolder. The separator
	 * is appended so a sibling sharing a prefix fails: with base /sd/models, /sd/models/abc
	 * passes, while /sd/models2/abc, /sd/models/../x and the base itself fail. An IOException
	 * while resolving gives false.
	 */
	private static boolean isInsideFolder(String baseFolder, String path) {
		try {
			String base = new File(baseFolder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies the selected scene's rotation, translation and scale into new Coordinates, so bar
	 * moves change only the buffers until Save. Does nothing before displayScene has stored a
	 * collection.
	 */
	private void updateOrientationValues() {
		if (objects3D != null) {
			rotationBuffer = new Coordinate(objects3D.getSceneSelected()._rotation.getX(),
					objects3D.getSceneSelected()._rotation.getY(),
					objects3D.getSceneSelected()._rotation.getZ());

			translationBuffer = new Coordinate(objects3D.getSceneSelected()._translation
					.getX(), objects3D.getSceneSelected()._translation
					.getY(), objects3D.getSceneSelected()._translation
					.getZ());

			scaleBuffer = new Coordinate(objects3D.getSceneSelected()._scale.getX(),
					objects3D.getSceneSelected()._scale.getY(),
					objects3D.getSceneSelected()._scale.getZ());
		}
	}

	/**
	 * Sets each bar's max before its progress, because a progress above the old max would be
	 * clamped (rotation 30 needs 230, above translation's 50). Progress is the buffer value
	 * shifted by half the range: rotation -50 gives 200 - 50 = 150, translation 5 gives 25 + 5 =
	 * 30, scale 1.5 gives 150. Progress is set only once a collection exists. The active mode's
	 * button gets its full icon, the others the plain one.
	 */
	@SuppressWarnings("deprecation")
	private void updateModificationModeButtons() {
		if (modeOfModification == MODE_ORIENTATION) {
			seekBarVertical1.setVisibility(View.VISIBLE);
			seekBarVertical2.setVisibility(View.VISIBLE);
			x.setVisibility(View.VISIBLE);
			y.setVisibility(View.VISIBLE);
			seekBarVertical1.setMax(deltaRotation);
			seekBarVertical2.setMax(deltaRotation);
			seekBarVertical3.setMax(deltaRotation);
			if (objects3D != null) {
				seekBarVertical1.setProgress((int) ((deltaRotation / 2.0f) + rotationBuffer
						.getX()));
				seekBarVertical2.setProgress((int) ((deltaRotation / 2.0f) + rotationBuffer
						.getY()));
				seekBarVertical3.setProgress((int) ((deltaRotation / 2.0f)
						+ rotationBuffer.getZ()));
			}
			imageButtonRotation.setImageBitmap(BitmapUtil.prepareBitmap(
					_context.getResources().getDrawable(icon_rotation_full),
					buttonSize, buttonSize));

			imageButtonTranslation.setImageBitmap(BitmapUtil.prepareBitmap(
					_context.getResources().getDrawable(icon_translation),
					buttonSize, buttonSize));

			imageButtonScale.setImageBitmap(BitmapUtil.prepareBitmap(
					_context.getResources().getDrawable(icon_scale),
					buttonSize, buttonSize));

		} else if (modeOfModification == MODE_TRANSLATION) {
			seekBarVertical1.setVisibility(View.VISIBLE);
			seekBarVertical2.setVisibility(View.VISIBLE);
			x.setVisibility(View.VISIBLE);
			y.setVisibility(View.VISIBLE);
			seekBarVertical1.setMax(deltaTranslation);
			seekBarVertical2.setMax(deltaTranslation);
			seekBarVertical3.setMax(deltaTranslation);
			float val = deltaTranslation / 2.0f;

			if (objects3D != null) {
				System.out.println(translationBuffer.getX());
				seekBarVertical1.setProgress((int) (translationBuffer.getX() + val));
				seekBarVertical2.setProgress((int) (translationBuffer.getY() + val));
				seekBarVertical3.setProgress((int) (translationBuffer.getZ() + val));
			}
			imageButtonRotation.setImageBitmap(BitmapUtil.prepareBitmap(
					_context.getResources().getDrawable(icon_rotation),
					buttonSize, buttonSize));

			imageButtonTranslation.setImageBitmap(BitmapUtil.prepareBitmap(
					_context.getResources().getDrawable(icon_translation_full),
					buttonSize, buttonSize));

			imageButtonScale.setImageBitmap(BitmapUtil.prepareBitmap(
					_context.getResources().getDrawable(icon_scale),
					buttonSize, buttonSize));

		} else if (modeOfModification == MODE_SCALE) {
			seekBarVertical1.setVisibility(View.INVISIBLE);
			seekBarVertical2.setVisibility(View.INVISIBLE);
			x.setVisibility(View.INVISIBLE);
			y.setVisibility(View.INVISIBLE);
			seekBarVertical3.setMax(deltaScale);

			if (objects3D != null) {
				seekBarVertical3.setProgress((int) (scaleBuffer.getZ() * 100));
			}

			imageButtonRotation.setImageBitmap(BitmapUtil.prepareBitmap(
					_context.getResources().getDrawable(icon_rotation),
					buttonSize, buttonSize));

			imageButtonTranslation.setImageBitmap(BitmapUtil.prepareBitmap(
					_context.getResources().getDrawable(icon_translation),
					buttonSize, buttonSize));

			imageButtonScale.setImageBitmap(BitmapUtil.prepareBitmap(
					_context.getResources().getDrawable(icon_scale_full),
					buttonSize, buttonSize));

		}
	}

	/**
	 * Display the scene
	 * 
	 * @param objects3D_
	 *            the points of interest
	 */
	public void displayScene(PointsOfInterest objects3D_) {
		// Null does nothing and an empty list of available scenes hides the whole box. Otherwise
		// the collection is stored for all handlers, and the logo, title, distance, buffers, bars
		// and option button are refreshed in that order, since the bars read the buffers just
		// copied.
		if (objects3D_ != null) {
			if (objects3D_.getScenesAndDistancesFromUserAvailable()
					.size() != 0) {
				view.setVisibility(View.VISIBLE);

				// Update the values of the object when we have actually select one.
				this.objects3D = objects3D_;

				loadimage(this.objects3D.getSceneSelected().id_model);
				loadTitle(this.objects3D.getSceneSelected().name);
				loadContent(this.objects3D.getSceneSelected().distanceFromUser);

				// Update the orientation..
				updateOrientationValues();

				updateModificationModeButtons();

				// If login display command mode
				updateOptionButtons();
			} else {
				// No scenes to display
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With a user name, the edit button is visible only when that name equals the selected scene's
	 * creator.
	 */
	private void updateOptionButtons() {
		if (userName != null) {
			// See if the user as right to modify this object.
			if (userName.equals(objects3D.getSceneSelected().creator)) {
				imageButtonmodificationMode.setVisibility(View.VISIBLE);
			} else {
				imageButtonmodificationMode.setVisibility(View.GONE);
			}
		} else
			imageButtonmodificationMode.setVisibility(View.VISIBLE);

	}

	private void loadContent(float distanceFromUser) {
		content.setText("Object: " + (int) distanceFromUser + " meters");
	}

	private void loadTitle(String name) {
		// Title
		title.setText(name);
	}

	/**
	 * Draws the model's logo.png into the command box, or the icon_option1 placeholder at 80 by 80
	 * when it is missing or unreadable. The bitmap is stretched to imageSize wide and imageSize *
	 * 0.714285714 high whatever its shape: with imageSize 70, both a 140 by 100 and a 100 by 100
	 * logo end at about 70 by 50.
	 */
	private void loadimage(String id_model) {

		// Compute the height of image
		Bitmap im = null;
		_id_model = id_model;
		if ((new File(Environment.getExternalStorageDirectory().toString()
				+ _context.getResources().getString(R.string.sdcard_path_models)
				+ _id_model + "/logo.png")).exists())
			im = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					.toString()
					+ _context.getResources().getString(R.string.sdcard_path_models)
					+ _id_model + "/logo.png");
		if (im == null)
			im = BitmapUtil.prepareBitmap(_context.getResources().getDrawable(icon_option1), 80, 80);

		int w = im.getWidth();
		int h = im.getHeight();

		Matrix m = new Matrix();
		float factorw = (float) imageSize / w;
		float factorh = (float) imageSize * 0.714285714f / h;

		m.postScale(factorw, factorh);

		im = Bitmap.createBitmap(im, 0, 0, w, h, m, true);

		image.setImageBitmap(im);

	}

	/**
	 * Only portrait and landscape change the sizes; portrait swaps the stored landscape width and
	 * height. Any other value keeps the last sizes, and the layout is recomputed in every case.
	 */
	public void configurationChanged(Configuration newConfig) {
		// Check orientation
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:

			heightScreenCurrent = widthScreenPhoneLandscapeMode;
			widthScreenCurrent = heightScreenPhoneLandscapeMode;

			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			heightScreenCurrent = heightScreenPhoneLandscapeMode;
			widthScreenCurrent = widthScreenPhoneLandscapeMode;
			break;

		default:
			break;
		}

		updateConfiguration();

	}

	// Function to update the display ....
	private void updateConfiguration() {

		// The box keeps _sizeTagpercentage of the current width on the right, and the text gets
		// what remains after the image, two 20 px margins and 15 % of the width. With 30 and a
		// width of 800: padding is 0.7 * 800 = 560, pixelsLeft is 240 - 70 - 20 - 20 = 130, and
		// textSize is 130 - 120 = 10.
		command
				.setPadding((int) (((100 - _sizeTagpercentage) / 100.0f) * widthScreenCurrent),
						0, 0, 0);

		int pixelsLeft = (((int) ((_sizeTagpercentage / 100.0f)
				* widthScreenCurrent) - imageSize) - 20) - 20;

		textSize = pixelsLeft
				- (int) (0.15f * widthScreenCurrent);

		title.setWidth(textSize);
		content.setWidth(textSize);

		// Load the image according to this size... The bitmap is already
		// resized so there is no problem of memory..
		loadimage(_id_model);

	}

	public boolean isModificationInterface() {
		return inModificationInterface;
	}

	public int getDeltaRotation() {
		return deltaRotation;
	}

	/**
	 * The new range reaches the bars at the next updateModificationModeButtons call, as do the
	 * other two setters.
	 */
	public void setDeltaRotation(int deltaRotation_) {
		deltaRotation = deltaRotation_;
	}

	public int getDeltaTranslation() {
		return deltaTranslation;
	}

	public void setDeltaTranslation(int deltaTranslation_) {
		deltaTranslation = deltaTranslation_;
	}

	/**
	 * Converts the stored hundredths back to whole units by truncation: 400 gives 4 and 450 also
	 * gives 4.
	 */
	public int getDeltaScale() {
		return (int) (deltaScale / 100.0f);
	}

	/**
	 * Stores whole units in hundredths, so 3 gives a scale bar reaching progress 300, a scale of
	 * 3.0.
	 */
	public void setDeltaScale(int deltaScale_) {
		deltaScale = deltaScale_ * 100;
	}

	/**
	 * Single callback that receives every event the box raises, on the thread that handled the
	 * touch or ran the posted runnable.
	 */
	public interface ListenerInformartionBox {

		void informationBoxHasChanged(InformationEvent tagEvent);

	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void setInformationBoxListener(ListenerInformartionBox l) {
		listenerTagBox = l;
	}

	/**
	 * Value events; buttons with nothing to report pass -1.
	 */
	private void fireInformationEvent(int type, float value) {

		// Create the event object to hold information about the event
		InformationEvent tagEvent = new InformationEvent(this, type, value);
		// Fire the event on the listener object
		listenerTagBox.informationBoxHasChanged(tagEvent);
	}

	/**
	 * Events that carry an id as text, such as a comment id for the picture events.
	 */
	private void fireInformationEvent(int type, String data) {

		// Create the event object to hold information about the event
		InformationEvent tagEvent = new InformationEvent(this, type, data);
		// Fire the event on the listener object
		listenerTagBox.informationBoxHasChanged(tagEvent);
	}

	/**
	 * The event's value is -1 and the listener reads rotate, translate and scale; for Save these
	 * are the buffer objects themselves, for Cancel the scene's own coordinates.
	 */
	private void fireInformationEvent(int type,
			Coordinate rotationBuffer, Coordinate translationBuffer,
			Coordinate scaleBuffer) {

		// Create the event object to hold information about the event
		InformationEvent tagEvent = new InformationEvent(this, type, -1);
		tagEvent.rotate = rotationBuffer;
		tagEvent.translate = translationBuffer;
		tagEvent.scale = scaleBuffer;

		// Fire the event on the listener object
		listenerTagBox.informationBoxHasChanged(tagEvent);
	}

	/**
	 * Only stores the drawable ids; the buttons show them at the next
	 * updateModificationModeButtons call, as with the other two setters.
	 */
	public void setIconsRotation(int rotate_icon, int rotate_icon_full) {
		icon_rotation = rotate_icon;
		icon_rotation_full = rotate_icon_full;

	}

	public void setIconsTranslation(int translation_icon,
			int translation_icon_full) {
		icon_translation = translation_icon;
		icon_translation_full = translation_icon_full;

	}

	public void setIconsScale(int scale_icon, int scale_icon_full) {
		icon_scale = scale_icon;
		icon_scale_full = scale_icon_full;

	}

	/**
	 * Hides the command box; Save or Cancel in the editor make it visible again.
	 */
	public void setLayoutMap() {
		relativeLayoutBox.setVisibility(View.GONE);
	}

	/**
	 * Created during construction, so it posts to that thread's looper; the runnables below and
	 * those posted by the worker threads run there.
	 */
	final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mgetLastRate = new Runnable() {
		public void run() {
			getLastRate();
		}
	};

	final Runnable madd_Comments = new Runnable() {
		public void run() {
			add_CommentsDisplayUI();
		}
	};

	final Runnable madd_Comments_error = new Runnable() {
		public void run() {
			add_CommentsDisplayUI_Error();
		}
	};

	/**
	 * Each call starts a new thread and records it in thread_LoadComment; the posted result is
	 * applied only if that field still names the producing thread, so when scenes change quickly
	 * only the newest load reaches the table. The thread reads the selected scene when it runs,
	 * which may differ from the scene selected when the load was asked for.
	 */
	private void load_Comments() {
		thread_LoadComment = new Thread() {
			public void run() {
				final Thread self = this;
				// get comments on the server
				PointOfInterest poi = objects3D.getSceneSelected();

				Comments comments_Connex = new Comments(_context, 
						_context.getResources().getString(R.string.web_path_getcomments_auth)
						+ PreferencesAndroidAR.getUsername(_context) + "/"
						+ PreferencesAndroidAR.getUserKey(_context) + "/");

				final ArrayList<Comment> loaded;
				// A null scene or a failed request gives null, which the display treats like an
				// empty list.
				if (poi != null && comments_Connex.getCommentsFromServer(poi.id_scene, 1, 10)) {

					// Save the new comments
					loaded = comments_Connex.getMycomments();

				} else
					loaded = null;

				// Load the table on screen
				mHandler.post(new Runnable() {
					public void run() {
						if (thread_LoadComment == self) {
							my_comments_loaded = loaded;
							load_CommentsDisplayUI();
						}
					}
				});
			}
		};
		thread_LoadComment.start();
	}

	/**
	 * Rebuilds the table from my_comments_loaded and hides the loading layout in every case, even
	 * when there is nothing to show.
	 */
	private void load_CommentsDisplayUI() {

		tableLayoutComments.removeAllViews();
		if (my_comments_loaded == null)
			System.out.println("no messages");
		else if (my_comments_loaded.size() == 0)
			System.out.println("no messages");
		else {

			for (Comment comment : my_comments_loaded) {
				tableLayoutComments.addView(new CommentView(_context,
						comment, clickListenerPicture, clickListenerComment).view);
			}

		}
		((RelativeLayout) view
				.findViewById(R.id.RelativeLayoutLoadingComments))
				.setVisibility(View.GONE);

	}

	/**
	 * Runs the rate request on a worker thread. The user's rate is stored on the scene before the
	 * request, so it stays even if the request fails. The GET path carries the user name, stored
	 * key, scene id and rate. Any failure is caught and printed, leaving the average unchanged,
	 * and mgetLastRate is posted in every case so the dialog closes.
	 */
	private void sendAndgetLastRate(final int rating, final String userName) {
		Thread t2 = new Thread() {
			public void run() {

				try {
					// Must get the last average rate ..
					PointOfInterest poi = objects3D.getSceneSelected();
					poi.rate_user = rating;
					poi.user_has_rated = true;
					String id_scene = poi.id_scene;

					URL url = new URL(_context.getResources().getString(R.string.web_path_setrate_auth)
							+ userName + "/"
							+ PreferencesAndroidAR.getUserKey(_context) + "/"
							+ id_scene + "/" + rating + "/");

					String method = "GET";

					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod(method);

					String line = null;
					String result = null;
					BufferedReader br = null;
					try {
						connection.connect();
						br = new BufferedReader(
								new InputStreamReader(connection.getInputStream()));
						// Only the last line is kept; earlier lines are logged and dropped.
						while ((line = br.readLine()) != null) {
							Log.e("CompassView", line);
							result = line;
						}
					} finally {
						connection.disconnect();
						if (br != null)
							br.close();
					}

					// A last line of <rate_average>3.5</rate_average> becomes 3.5 after both tags
					// are removed.
					result = result.replace("<rate_average>", "");
					result = result.replace("</rate_average>", "");
					Log.e("CompassView", result);
					poi.setRate_average(Float.valueOf(result));

					poi.setIs_rate_average(true);

					objects3D.setObjectSelected(poi);

				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.post(mgetLastRate);
			}
		};
		t2.start();

	}

	/**
	 * Runs on the UI thread after a rate send; the refresh also reloads the comments, then the
	 * dialog is closed.
	 */
	private void getLastRate() {
		// Refresh the box with the new rate
		updateInformationBox(objects3D);
		ratedialog.dismiss();

	}

	/**
	 * The text and user name are passed on, but the scene sent is read from objects3D when the
	 * thread runs.
	 */
	private void add_Comments(final String string,
			final String userName,
			final PointOfInterest gpsPositionObject) {

		Thread t2 = new Thread() {
			public void run() {
				id_comment = addNewComment(string, userName,
						objects3D.getSceneSelected());
				// Only a null id leads to the error dialog. Any other value counts
				// as success. id_comment is written here on the worker thread and read later on
				// the UI thread.
				if (id_comment != null)
					mHandler.post(madd_Comments);
				else
					mHandler.post(madd_Comments_error);
			}
		};
		t2.start();

	}

	/**
	 * Closes the comment dialog and shows a message that cannot be cancelled; its Close button
	 * only dismisses it.
	 */
	private void add_CommentsDisplayUI_Error() {
		// Generate the error message
		newComment.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage("An error occured ...").setCancelable(false)
				.setPositiveButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Yes hides the panel, shows the camera row and sends the new comment's id; No refreshes the
	 * panel, so the reloaded list includes the new comment.
	 */
	private void add_CommentsDisplayUI() {
		newComment.dismiss();

		// Ask whether a picture should be attached to the new comment
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setMessage("Do you want to attach a picture?").setCancelable(
				false).setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						dialog.cancel();
						// Display the camera buttons
						// Fade out the layout ...
						mapInformationBox.startAnimation(AnimationUtils
								.loadAnimation(_context, R.anim.push_down_out));
						mapInformationBox.setVisibility(View.INVISIBLE);
						relativeLayoutCameraButtons.startAnimation(AnimationUtils
								.loadAnimation(_context, R.anim.fade));
						relativeLayoutCameraButtons.setVisibility(View.VISIBLE);

						// The id of the comment just created goes with TAKE_PICTURE_MODE.
						fireInformationEvent(InformationEvent.TAKE_PICTURE_MODE, id_comment);

					}
				}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								updateInformationBox(objects3D);
							}
						});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Blocking PUT with the comment text as UTF-8 body and the user name, stored key and scene id
	 * in the path, so add_Comments calls it from a worker thread. A reply holding the id_comment
	 * tag has both tags removed and the rest returned: <id_comment>42</id_comment> gives 42. A
	 * reply without the tag, or any encoding, protocol or I/O error, gives null.
	 */
	public String addNewComment(String comment, String userName,
			PointOfInterest objectGPSPosition) {
		try {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPut connection = new HttpPut(
					_context.getResources().getString(R.string.web_path_addcomment_auth)
							+ PreferencesAndroidAR.getUsername(_context) + "/"
							+ PreferencesAndroidAR.getUserKey(_context) + "/"
							+ objectGPSPosition.id_scene + "/");
			connection.setEntity(new StringEntity(comment, "UTF-8"));
			connection.setHeader("Content-Type", "application/xml; charset=UTF-8");

			HttpResponse response = httpClient.execute(connection);
			HttpEntity resEntity = response.getEntity();
			String answer = "";

			if (resEntity != null) {
				answer = EntityUtils.toString(resEntity);
				Log.i("RESPONSE", answer);
			}

			if (answer.contains("<id_comment>")) {
				answer = answer.replace("<id_comment>", "");
				answer = answer.replace("</id_comment>", "");
				return answer;
			} else
				return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any exception ends here and returns null.
		return null;
	}

	/**
	 * AR and VR show all four buttons; around-me and map show AR and List and hide VR and Map. Any
	 * other value leaves the buttons unchanged.
	 */
	public void setTypeViewsButton(int typeView) {
		if (typeView == TYPE_VIEW_AROUND_ME){
			((ImageButton) view.findViewById(R.id.ImageButtonARView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonVRView)).setVisibility(View.GONE);
			((ImageButton) view.findViewById(R.id.ImageButtonListView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonMapView)).setVisibility(View.GONE);
		}
		else if (typeView == TYPE_VIEW_AR){
			((ImageButton) view.findViewById(R.id.ImageButtonARView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonVRView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonListView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonMapView)).setVisibility(View.VISIBLE);
		}
		else if (typeView == TYPE_VIEW_VR){
			((ImageButton) view.findViewById(R.id.ImageButtonARView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonVRView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonListView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonMapView)).setVisibility(View.VISIBLE);
		}
		else if (typeView == TYPE_VIEW_MAP){
			((ImageButton) view.findViewById(R.id.ImageButtonARView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonVRView)).setVisibility(View.GONE);
			((ImageButton) view.findViewById(R.id.ImageButtonListView)).setVisibility(View.VISIBLE);
			((ImageButton) view.findViewById(R.id.ImageButtonMapView)).setVisibility(View.GONE);
		}
	}
}
