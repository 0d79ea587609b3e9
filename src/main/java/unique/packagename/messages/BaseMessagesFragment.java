/*
 * Implements the shared conversation screen. It shows a list of messages loaded from the messages
 * repository and a compose bar for text, voice, emoticons and attachments. It also provides a
 * multi-select context action bar and handles results from the camera, gallery, crop, map,
 * contact, document and forward-recipient activities. Subclasses supply the conversation-specific
 * parts through the abstract methods: fetch scope, receiver URI, sender type, adapter, title, and
 * typing and read notices. Repository and SIP callbacks all go through scheduleEntriesRefresh,
 * which starts one load at a time and applies its result in handleEntriesSet, queuing at most one
 * further reload. Pending camera, crop and forward state is kept in fields and in the saved
 * instance state so activity results can still be handled after the fragment is recreated.
 */
package unique.packagename.messages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageActivityNew;
import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.jalvatra.messages.IMessagesRepository;
import com.jalvatra.messages.IMessagesRepository.IMessagesRepositoryChangeListener;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.ISipMediaManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

import unique.packagename.InnerActivity;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.BaseContactInputPanel;
import unique.packagename.contacts.vcard.CreateVcardFromContactActivity;
import unique.packagename.features.BackHandledFragment;
import unique.packagename.features.BackHandledFragment.BackHandlerInterface;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.AudioRecordActivity;
import unique.packagename.features.attachment.IOnProgressChangeListener;
import unique.packagename.features.attachment.ImageCaptureFragmentActivity;
import unique.packagename.features.attachment.ImageCaptureFragmentActivity.Attachment;
import unique.packagename.features.attachment.Recorder;
import unique.packagename.features.attachment.Recorder.OnStateChangedListener;
import unique.packagename.features.geolocation.GeolocationManager;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.features.policies.Policy.FetchValues;
import unique.packagename.messages.forward.ForwardRecipientPickerActivity;
import unique.packagename.messages.senders.BaseMessageSender;
import unique.packagename.messages.sendtype.RawMessage;
import unique.packagename.messages.sendtype.RawMessage.MediaType;
import unique.packagename.messages.types.AttachmentMessage;
import unique.packagename.messages.types.AttachmentMessage.AttachmentDownloadListener;
import unique.packagename.messages.types.BasicMessageViewHolder;
import unique.packagename.messages.types.IMessage;
import unique.packagename.messages.types.Image;
import unique.packagename.messages.types.MessageItem;
import unique.packagename.messages.types.MessagesFactory;
import unique.packagename.messages.widget.BaseMessagesListAdapter;
import unique.packagename.messages.widget.EmotIconsPicker.IEmotIconPickedListener;
import unique.packagename.messages.widget.HorizontalEmotIconsPicker;
import unique.packagename.sip.IOnSipInfoListener;
import unique.packagename.util.KeyguardUtil;
import unique.packagename.util.NotificationHelper;
import unique.packagename.util.ShareActionHelper;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StorageUtils.FileMetadata;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;
import unique.packagename.widget.DefocusableEditText;

/**
 * The lifecycle order matters: onCreateView builds the widgets and the adapter, onViewCreated sets
 * up the list's choice mode, and onActivityCreated gets the subclass's contact input panel before
 * it processes the start intent and the saved state.
 */
public abstract class BaseMessagesFragment extends BackHandledFragment implements View.OnClickListener, IMessagesRepositoryChangeListener,
		BackHandlerInterface, IOnProgressChangeListener, OnStateChangedListener, MessagesManager.IMessagesManagerListener, AttachmentDownloadListener,
		IEmotIconPickedListener, IOnSipInfoListener {
	public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
	public static final String EXTRA_SCROLL_TO = "extra_scroll_to";
	public static final String EXTRA_SHOW_STARRED = "extra_show_starred";
	public static final String EXTRA_LOGIN = "EXTRA_LOGIN";
	public static final String EXTRA_MESSAGE_BODY = "EXTRA_MESSAGE_BODY";
	public static final String EXTRA_MESSAGE_ATT_TYPE = "EXTRA_MESSAGE_ATT_TYPE";
	public static final String EXTRA_DISPLAY_NAME = "EXTRA_DISPLAY_NAME";
	public static final String EXTRA_FROM_PUSH = "EXTRA_FROM_PUSH";
	public static final String EXTRA_ATTACHMENT = "EXTRA_ATTACHMENT";
	public static final String EXTRA_START_PICKER = "extra_start_picker";
	public static final String EXTRA_MESSAGES_TYPE = "MESSAGES_TYPE";
	
	public static final String EXTRA_NAVIGATE_TO_MAIN_ACTIVITY = "EXTRA_NAVIGATE_TO_MAIN_ACTIVITY";
	
	public static final String LOAD_ALL_STARRED = "load_all_starred";
	
	private static final String SAVED_MSG = "saved_msg";
	private static final String SAVED_EMOT_STATE = "saved_emot_state";
	private static final String SAVED_STATE_VIDEO_PATH = "video_path";
	private static final String SAVED_STATE_CROP_PATH = "crop_path";
	
	public static final int MSG_SET_ENTRIES = 0;
	public static final int MSG_UPDATE_ENTRY = 1;
	public static final int MSG_NOTIFY_DATA_SET_CHANGED = 2;
	public static final int MSG_SHARE = 3;

	public static final int REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD = 7;
 
	public static final int PICK_AUDIO_FROM_RECORD = 0;
	public static final int PICK_IMAGE_FROM_CAMERA = 2;
	public static final int PICK_IMAGE_FROM_FILE = 3;
	public static final int PICK_VIDEO_FROM_RECORD = 5;
	public static final int CROP_FROM_CAMERA = 6;
	public static final int PICK_LOCATION_FROM_MAPS = 8;
	public static final int PICK_CONTACT = 31;
	public static final int PICK_CONTACT_VCARD = 32;
	public static final int PICK_DOCUMENT = 33;
	public static final int PICK_RECIPIENT_FOR_FORWARD = 34;
	public static final int PICK_GC_FOR_FORWARD = 35;
	public CustomActivityTitle mActivityTitle;
	public Context mContext;
	/**
	 * Static, so every instance shares it. It is true from onResume to onPause of whichever
	 * instance ran last, and isRunning() reads it.
	 */
	private static boolean sRunning;
	/**
	 * Set from the EXTRA_ATTACHMENT extra. When true, the attachment popup opens on start and the
	 * video button gets a different click listener.
	 */
	private boolean mLockedAttachments;
	private FrameLayout mMessageView;
	private TextView mMessage;
	protected View activityRootView;
	protected View attachmentActions;
	protected EditText mMessageEditText;
	protected PopupWindow mAttachmentsActionsPw;
	protected ImageButton mMessageSendButton;
	protected ImageButton mMessageAttachmentButton;
	protected ViewEnableController mViewEnableController;
	protected IMessagesRepository mMessageRepository;
	protected List<Message> mMessages;
    public  BaseMessagesListAdapter mAdapter;
	protected String mReceiverAddress;
	protected ImageView mAvatar;
	protected MessagesManager msgManager;
	protected BaseContactInputPanel mContactInputPanel;
	protected ArrayList<IMessage> mAttachementsMessages = new ArrayList<IMessage>();
	/**
	 * These refresh flags are guarded by synchronized(this). Blocked is true while a load is in
	 * flight, and Scheduled records that another change arrived in the meantime.
	 */
	private boolean mEntriesRefreshBlocked;
	private boolean mEntriesRefreshScheduled;
	/**
	 * When false, notifyDataSetChanged(false) only sets mDataSetChangedNotificationRequested;
	 * setDataChangeNotificationsEnabled(true) later replays it.
	 */
	private boolean mDataSetChangedNotificationEnabled;
	private boolean mDataSetChangedNotificationRequested;
	public RelativeLayout mBottomMainPanel;
    public View mPresenceActionView;
    private ShareActionHelper shareHelper;
	private Intent startIntent;
	/**
	 * Target file of the crop activity or of a shared image copy. It is saved under
	 * SAVED_STATE_CROP_PATH so the CROP_FROM_CAMERA result can still find the file after
	 * recreation.
	 */
	private Uri mCropedImageUri;
	/**
	 * Gallery picks whose URI starts with this prefix or with MEDIA_PROVIDER are kept as content
	 * URIs instead of being resolved to a file path.
	 */
	private static final String GOOGLE_PHOTOS_PROVIDER = "content://com.google.android.apps.photos.content";
	private static final String MEDIA_PROVIDER = "content://com.android.providers.media.documents";
	private boolean isShareModeIntent = false;
	private HorizontalEmotIconsPicker mEmotIconsPicker;
	private ImageView mMessageToggleEmotIconsPicker;
	private BaseMessagesFragment$ListScrollListener mListScrollListener = new BaseMessagesFragment$ListScrollListener(this);
	private final BaseMessagesFragment$MessageResendHandler mMessageResendHandler = new BaseMessagesFragment$MessageResendHandler(this);
	private final BaseMessagesFragment$EntriesSetHandler mEntriesSetHandler = new BaseMessagesFragment$EntriesSetHandler(this);
	private Runnable mSetSelectionAction;
	private ActionMode mMode;
	private final static boolean SHOW_NEXT_PREV_RESULTS_NOT_FOUND_TOAST = false;
	/**
	 * Static, so the picked photo URI survives recreation of the fragment within the same process,
	 * but it is not written to the saved instance state.
	 */
	protected static Uri mPhotoImageUri;
	protected static Uri mCroppedPhotoImageUri;
	public final static int MEDIA_TYPE_VIDEO = 2; 
	public static final Bitmap.CompressFormat IMAGE_OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG;
	/**
	 * Output file passed to the video capture intent when isGoogleNexusBranded() is true. It is
	 * saved and restored with the instance state.
	 */
	private Uri mVideoFileUri;
	protected boolean starredMode = false;
	/**
	 * Target id read from EXTRA_SCROLL_TO; -1 means no target.
	 */
	long mScrollToPossId = -1;
	/** kod  odpowiedzalny za obsluge recordera **/
	private static final int RECORD_MAX_TIME = 30;
 
	/**
	 * Used by updateTimerView to show minutes and zero-padded seconds; for example, 75 becomes
	 * "1:15".
	 */
	private static final String RECORD_TIME_FORMAT = "%s:%s";
	private String mFilePath = "";
	private Recorder mRecorder = null;
	private ImageButton mRecordVoiceButton;
	private TextView mRecTime;
	private ProgressBar mRecProgressBar;
	protected LinearLayout mRecProgressContainer;
	private static final float SWIPE_DISCARD_REC_MIN_DISTANCE = -500;

	public static final int minSDKversionTosetStatusBarColor = Build.VERSION_CODES.LOLLIPOP;
	
	/**
	 * Each static helper only puts one extra on the caller's intent under the key constants above.
	 * handleScrollToExtra, checkStarred, handleAttachmentExtra and onNewIntent read some of them
	 * back.
	 */
	public static void setReceiverAddress(Intent i, String receiverAddress) {
		i.putExtra(EXTRA_ADDRESS, receiverAddress);
	}
	
	public static void setMessageType(Intent i, int messagesType) {
		i.putExtra(EXTRA_MESSAGES_TYPE, messagesType);
	}
	
	public static void setScrollToId(Intent i, long scrollToId) {
	    i.putExtra(EXTRA_SCROLL_TO, scrollToId);
    }
	
	
	public static void setStarredMode(Intent i) {
	    i.putExtra(EXTRA_SHOW_STARRED, true);
    }
	
	public static void setLogin(Intent i, String login) {
		i.putExtra(EXTRA_LOGIN, login);
	}

	public static void forceOpenAttachmentMenuOnStart(Intent i) {
		i.putExtra(EXTRA_ATTACHMENT, true);
	}
	
	public static void startedFromPush(Intent i, boolean isFromPush) {
		i.putExtra(EXTRA_FROM_PUSH, isFromPush);
	}
	
	public static void extraNavigateToMainActivity(Intent i, boolean val) {
		i.putExtra(EXTRA_NAVIGATE_TO_MAIN_ACTIVITY, val);
	}
	
	/**
	 * Runs on mHandler for MSG_UPDATE_ENTRY messages posted from onMessageChanged(Message). It
	 * ignores a message once the fragment is detached or when the payload is null.
	 */
	final void handleEntryUpdate(android.os.Message msg) {
		if (!isAdded()) {
			return;
		}
		Message entry = (Message) msg.obj;
		if (entry == null) {
			return;
		}
		getAdapter().updateEntry(entry);
		getAdapter().notifyDataSetChanged();
	}		
	
	/*
	 * LIFE CYCLES
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Options menu callbacks reach a fragment only after setHasOptionsMenu(true). restoreUris
		// brings back the pending video and crop URIs from the saved state.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	    restoreUris(savedInstanceState);
	}
	
    /**
     * mContext is set to the hosting activity. The start intent is kept for onActivityCreated,
     * which passes it to onNewIntent once the contact input panel exists.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(getLayout(), container, false);
		mContext = getActivity();
		KeyguardUtil.addPermanentUnlockParams(getActivity());
		initVariables();
		initBasicWidgets(v);
		startIntent = getActivity().getIntent();
		return v;
	}
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The panel must exist before onNewIntent and setupViews run, because setupViews reads its
        // contact field.
        mContactInputPanel = provideContactInputPanel();
        onNewIntent(startIntent);
        handleSaveInstanceState(savedInstanceState);
        setOutsideComposeTouchListener();
        applyScrollListener();
        super.onActivityCreated(savedInstanceState);
        // The forward selection is restored here because the recipient picker result may arrive
        // after recreation, and doForwardOnResult reads mForwardMessagess.
        if (savedInstanceState != null) {
            ArrayList<Message> savedForwardMessages = savedInstanceState.getParcelableArrayList(MESSAGES_FOR_FORWARD);
            if (savedForwardMessages != null) {
                mForwardMessagess = savedForwardMessages;
            }
        }
    }
    
    /**
     * Mirrors the restores in restoreUris, handleSaveInstanceState and onActivityCreated. The
     * draft text and the emoticon picker state are saved only when the compose field exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putParcelableArrayList(MESSAGES_FOR_FORWARD, mForwardMessagess);
    	outState.putParcelable(SAVED_STATE_VIDEO_PATH, mVideoFileUri);
    	outState.putParcelable(SAVED_STATE_CROP_PATH, mCropedImageUri);
    	if (mMessageEditText != null) {
    		outState.putString(SAVED_MSG, getMessageEditTextMessage());
    		outState.putBoolean(SAVED_EMOT_STATE, isEmotIconsPickerVisible());
    	}
    }
	
	 /**
	  * The scroll listener set here and in setupListView is later replaced by applyScrollListener,
	  * which runs in onActivityCreated and wraps the same mListScrollListener.
	  */
	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
	    getListView().setOnScrollListener(mListScrollListener);
        setupListView();
	    super.onViewCreated(view, savedInstanceState);
	 }
	 
	 /**
	  * CHOICE_MODE_MULTIPLE_MODAL starts an action mode on long press, and the multi-choice
	  * listener object created here receives its callbacks.
	  */
	 protected void setupListView() {
	    getListView().setOnScrollListener(mListScrollListener);
	    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
	    getListView().setMultiChoiceModeListener(new BaseMessagesFragment$2(this));
	 }
	 
	 
	 
	 /**
	  * Works on a clone of the checked positions. It keeps only entries whose value is true,
	  * because a SparseBooleanArray can also hold false for positions that were unchecked. Each
	  * returned entry is the result of clone() on the adapter's message at that position.
	  */
	 final List<Message> getCheckedMessages() {
	     List<Message> messages = new ArrayList<Message>();
	     SparseBooleanArray checked = getListView().getCheckedItemPositions().clone();
         for (int i = 0; i<checked.size(); ++i) {
             boolean isChecked = checked.valueAt(i);
             if (isChecked) messages.add(getMessageOnPosition(checked.keyAt(i)).clone());
         }	    
         return messages;
	 }
	 
	/**
	 * Called from onCreateView before the widgets are built, so mHandler and msgManager exist
	 * before any callback posts to them or sends through them. Data-set notifications start
	 * enabled.
	 */
	protected void initVariables() {
		mHandler = new BaseMessagesFragment$BaseHandler(this);
		msgManager = new MessagesManager();
		msgManager.setMessagesManagerListener(this);
		mDataSetChangedNotificationEnabled = true;
		mMessageRepository = VippieApplication.getMessagesRepository();

	}
	
	/**
	 * Registers for repository and SIP info callbacks only while the fragment is resumed; onPause
	 * removes both. A refresh is scheduled only when a receiver address is already known.
	 */
	@Override
	public void onResume() {
		super.onResume();
		NotificationHelper.clearMessageNotification(getActivity());
		NotificationHelper.clearGroupChatNotification(getActivity());	
		VippieApplication.getSipManager().getMassagesManager().addInfoListener(this);
		mMessageRepository.registerListener(this);
		sRunning = true;
		if(isContactAddressAvailable()) {
			scheduleEntriesRefresh();			
		}
		setupViews();
	}

	/**
	 * A menuInfo that is not an AdapterContextMenuInfo is logged, and no menu is built.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(e);
			return;
		}
            buildContextMenuWrapped(menu, arrayFromMessage(getMessageOnPosition(info.position)));
	}
    
    /**
     * Wraps a single message so the list-based menu builder and the clipboard code can be reused.
     */
    @NonNull
    protected List<Message> arrayFromMessage(Message m) {
        List<Message> messages = new ArrayList<Message>();
        messages.add(m);
        return messages;
    }
    
    /**
     * Offers only the actions that every message allows. Each add*Action is first called with a
     * null menu, which only returns its bit. The bits are ANDed across all messages, starting from
     * MENU_ALL_ITEMS. The surviving actions are then added to the real menu using the first
     * message. For example, a text message (copy allowed, 0x08) and an image message (copy not
     * allowed) leave a mask without 0x08, so Copy is not shown.
     */
    protected void buildContextMenu(Menu menu, List<Message> messages) {
        int allAvailableActions = MENU_ALL_ITEMS;
        Message single = messages.get(0);
        for (Message m : messages) {
            int menuObscure = MENU_NO_ITEM;
            menuObscure|=addCallAction(null, m);
            menuObscure|=addCopyToClipboardAction(null ,m);
            menuObscure|=addResendAction(null, m);
            menuObscure|=addShareAction(null, m);
            menuObscure|=addStarAction(null, m);    
            menuObscure|=addDeleteAction(null ,m);
            menuObscure|=addInfoAction(null ,m);
            menuObscure|=addForwardAction(null ,m);
            allAvailableActions&=menuObscure; 
        }
        
        if (needAction(allAvailableActions, MENU_ITEM_CALL)) {
            addCallAction(menu, single);
        } 
        if (needAction(allAvailableActions, MENU_ITEM_COPY)) {
            addCopyToClipboardAction(menu, single);
        }
        if (needAction(allAvailableActions, MENU_ITEM_RESEND)) {
            addResendAction(menu, single);
        }
        if (needAction(allAvailableActions, MENU_ITEM_SHARE)) {
            addShareAction(menu, single);
        }
        // Star and unstar share one check. A starred message contributes 0x20 and an unstarred one
        // 0x10, so a mixed selection ANDs both bits away and neither item is offered.
        if (needAction(allAvailableActions, MENU_ITEM_UNSTAR|MENU_ITEM_STAR)){
            addStarAction(menu, single);    
        }
        if (needAction(allAvailableActions, MENU_ITEM_DELETE)) {
            addDeleteAction(menu ,single);    
        }

        if (needAction(allAvailableActions, MENU_ITEM_INFO)) {
            addInfoAction(menu ,single);
        }
        
        if (needAction(allAvailableActions, MENU_ITEM_FORWARD)) {
            addForwardAction(menu ,single);    
        }
       
    }
    
	/**
	 * True when any bit of action survives in mask; MENU_NO_ITEM is 0.
	 */
	private boolean needAction(int mask, int action) {
	    return (mask&action)!=MENU_NO_ITEM;
	}
	
	/**
	 * Treats the adapter item at position as a MessageItem and returns the Message it wraps.
	 */
	private Message getMessageOnPosition(int position) {
	    final MessageItem item = (MessageItem)getAdapter().getItem(position);
	    return item.getItem();
	}
	
    protected void buildContextMenuWrapped(Menu menu, List<Message> messages) {
        isAllStaredMode();
        buildContextMenu(menu, messages);
    }
	
	/**
	 * Offered only for outgoing text messages (attachment type -1), and only when
	 * getMessagesType() is 0.
	 */
	protected int addResendAction(Menu menu, Message msg) {
	    if (msg.getAttachmentType() == -1 
	            && msg.isOutgoing() && getMessagesType() == 0) {
	        if (menu != null) {
                menu.add(0, MENU_ITEM_RESEND, 0, R.string.menu_resend);
                setParamsForActionMenu(menu, MENU_ITEM_RESEND, R.drawable.ic_action_notification_sms_failed);                
            }	        
	    } else {
	        return MENU_NO_ITEM;
	    }
	    return MENU_ITEM_RESEND;
	}
	
	/**
	 * Offered for attachments only while exactly one message is checked (CALL_AND_SHARE_LIMIT is
	 * 1). The count comes from the list's current checks, not from the msg argument.
	 */
	protected int addShareAction(Menu menu, Message msg) {
	    if (msg.getAttachmentType()!=-1&&getCheckedMessages().size()==CALL_AND_SHARE_LIMIT) {
            if (menu != null) {
                menu.add(0, MENU_ITEM_SHARE, 0, getString(R.string.messages_share));
                setParamsForActionMenu(menu, MENU_ITEM_SHARE, R.drawable.ic_share);    
            }
	    }  else {
	        return MENU_NO_ITEM;
	    }
	    return MENU_ITEM_SHARE;
	}
	
	/**
	 * Only reports the info bit, for an outgoing message while exactly one item is checked; it
	 * adds nothing to the menu itself.
	 */
	protected int addInfoAction(Menu menu, Message msg) {
	    if (msg.isOutgoing()) {
	        if(getCheckedMessages().size()==CALL_AND_SHARE_LIMIT) {
	            return MENU_ITEM_INFO;
	        } else {
	            return MENU_NO_ITEM;
	        }
	    } else {
	        return MENU_NO_ITEM;
	    }
	}
	
	/**
	 * Delete is allowed for every message, so its bit always survives the AND in buildContextMenu.
	 */
	protected int addDeleteAction(Menu menu, Message msg) {
	    if (menu != null) {
            menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_delete);
            setParamsForActionMenu(menu, MENU_ITEM_DELETE, R.drawable.ic_delete);    
        }     
        return MENU_ITEM_DELETE;
	}
	
    /**
     * Type 0 always allows a call; type 2 allows it only when exactly one message is checked. Only
     * the bit is returned; no menu entry is added here.
     */
    protected int addCallAction(Menu menu, Message msg) {
        if (msg.getType() == 0) {
            return MENU_ITEM_CALL;
        } else if (msg.getType() == 2) {
            if (getCheckedMessages().size() == CALL_AND_SHARE_LIMIT) return MENU_ITEM_CALL;  
        }  
        return MENU_NO_ITEM;  
    }
    
	/**
	 * Each action is one distinct bit, so a set of actions fits in an int. MENU_ALL_ITEMS, 0x1FF,
	 * sets the nine bits from 0x01 to 0x100.
	 */
	private static final int MENU_ALL_ITEMS = 0x1FF;
    private static final int MENU_NO_ITEM = 0x00;
    private static final int MENU_ITEM_CALL = 0x01;
    private static final int MENU_ITEM_RESEND = 0x02;
    private static final int MENU_ITEM_DELETE = 0x04;  
    private static final int MENU_ITEM_STAR = 0x10;
    private static final int MENU_ITEM_UNSTAR = 0x20;  
    private static final int MENU_ITEM_COPY = 0x08;
    private static final int MENU_ITEM_SHARE = 0x40;
    private static final int MENU_ITEM_INFO = 0x80;
    private static final int MENU_ITEM_FORWARD = 0x100;
	/**
	 * Marks actions that run once for the whole selection rather than once per message. Together
	 * these are 0x01 | 0x08 | 0x80 | 0x100 = 0x189.
	 */
	private static final int MENU_COLLECTION_HANDLE_ITEMS = MENU_ITEM_CALL|MENU_ITEM_COPY|MENU_ITEM_INFO|MENU_ITEM_FORWARD;

    
	/**
	 * The item must already have been added under id. Its show-as-action mode depends on how many
	 * items the menu holds at that moment.
	 */
	private MenuItem setParamsForActionMenu(Menu menu, int id, int drawable) {
	    MenuItem item = menu.findItem(id).setIcon(drawable);
	    item.setShowAsAction(actiongetShowAsActionParam(menu));
	    return item;
	}

	public static final int MAX_VIDEO_LENGTH = 10;
	public static final int MAX_CAB_ACTION_ITEMS = 4;
	/**
	 * Share, call and info need exactly this many checked messages.
	 */
	private static final int CALL_AND_SHARE_LIMIT = 1;
	private static final boolean SHOW_CALL_ACTION_IN_CAB = false;
	
	
	/**
	 * Offered for every message whenever the subclass's hasForward() is true.
	 */
	protected int addForwardAction(Menu menu, Message msg) {
	   if (hasForward()) {
           if (menu != null) {
               menu.add(0, MENU_ITEM_FORWARD, 0, R.string.messages_menu_forward_label);
               setParamsForActionMenu(menu, MENU_ITEM_FORWARD, R.drawable.ic_forward);
           }
           return MENU_ITEM_FORWARD;
        } else {
            return MENU_NO_ITEM;
        }
	}

	
	/**
	 * Offered for text messages only (attachment type -1).
	 */
	protected int addCopyToClipboardAction(Menu menu, Message msg) {
	     if (msg.getAttachmentType() == -1) {
	        if (menu != null) {
                menu.add(0, MENU_ITEM_COPY, 0, R.string.menu_copy_to_clipboard);
                setParamsForActionMenu(menu, MENU_ITEM_COPY, R.drawable.ic_copy);
            }
            return MENU_ITEM_COPY;
        } else {
            return MENU_NO_ITEM;
        }
    }


	
	/**
	 * Adds unstar for a starred message and star otherwise. Returning different bits lets
	 * buildContextMenu drop the item when a selection mixes both.
	 */
	protected int addStarAction(Menu menu, Message msg) {
       if(msg.isStarred()) {
           if (menu != null) {
               menu.add(0, MENU_ITEM_UNSTAR, 0, R.string.messages_menu_unstarr);
               setParamsForActionMenu(menu, MENU_ITEM_UNSTAR, R.drawable.ic_starred_message_off);    
           }
           return MENU_ITEM_UNSTAR;
       } else {
           if (menu != null) {
               menu.add(0, MENU_ITEM_STAR, 0, R.string.messages_menu_starr);
               setParamsForActionMenu(menu, MENU_ITEM_STAR, R.drawable.ic_starred_message);    
           }
           return MENU_ITEM_STAR;          
       }
    }
	
	
    /**
     * Items added while the menu holds up to MAX_CAB_ACTION_ITEMS are always shown as actions; for
     * example, the fifth item added is shown only if there is room.
     */
    private int actiongetShowAsActionParam(Menu menu) {
        return (menu.size() <= MAX_CAB_ACTION_ITEMS) ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM;
    }
	
    /**
     * Handles per-message actions and returns false for ids it does not know. Share casts the
     * adapter's content message to AttachmentMessage, which relies on the share item being offered
     * only for attachments.
     */
    private boolean handleMsgByMenuItemId(MenuItem item, Message message) {
    	boolean result = false;
    	switch (item.getItemId()) {
			case MENU_ITEM_SHARE: {
			    Log.d("MessagesActivity: ContextMenu: Share");
			    shareAttachment((AttachmentMessage)mAdapter.getContentMessage(message));
			    result = true;
			}
			break;
        	case MENU_ITEM_CALL: {
			    Log.d("MessagesActivity: ContextMenu: Call");
				makeCall(message);
				result = true;
			}
			    break;
		    case MENU_ITEM_RESEND: {
			    Log.d("MessagesActivity: ContextMenu: Resend");
		    	resendMessage(message);
		    	result = true;
		    }
		        break;
		    case MENU_ITEM_DELETE: {
		    	Log.d("MessagesActivity: ContextMenu: Delete");
		    	deleteMessage(message);
		    	result = true;
		    }
		        break;
		    case MENU_ITEM_COPY: {
		         Log.d("MessagesActivity: ContextMenu: Delete");
		         copyMessageToClipboard(message);
		         result = true;
		    }
		        break;    
  			case MENU_ITEM_STAR: {
  			    addStarToMessage(message);
  			    result = true;
  			}
  			    break;  
  			case MENU_ITEM_UNSTAR: {
  			    removeStarFromoMessage(message);
  			    result = true;
  			}
  			    break;
    	}
        return result;
    }
    
    /**
     * Handles actions that apply once to the whole selection. Call and info use only the first
     * message, copy joins all of them, and forward passes all of them.
     */
    private boolean handleMessagesByMenuItemId(MenuItem item, List<Message> messages) {
        boolean result = false;
        switch (item.getItemId()) {
            case MENU_ITEM_SHARE: {
                Log.d("MessagesActivity: ContextMenu: Share");
                result = true;
            }
            break;
            case MENU_ITEM_CALL: {
                Log.d("MessagesActivity: ContextMenu: Call");
                makeCall(messages.get(0));
                result = true;
            }
                break;
            case MENU_ITEM_COPY: {
                Log.d("MessagesActivity: ContextMenu: Delete");
                copyMessageToClipboard(messages);
                result = true;
            }
                break;
            case MENU_ITEM_INFO: {
                openInfoFragment(messages.get(0));
                result = true;
            }
                break;
            case MENU_ITEM_FORWARD: {
                startForward(messages);
                result = true;
            }
                break;

        }
        return result;
    }
    
    protected void openInfoFragment(Message message) {
       
    }

	/**
	 * Context item callbacks are dispatched to every fragment of the activity. So this fragment
	 * handles one only when it is user-visible and the item carries list-position info; anything
	 * else goes to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Message ms;
		AdapterView.AdapterContextMenuInfo menuLesInfo;
		menuLesInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		if ((menuLesInfo != null) && getUserVisibleHint()) {
		    ms = ((MessageItem)getAdapter().getItem(menuLesInfo.position)).getItem();
		    if (handleContextMenuWrapped(item, ms)) {
		        return true;
		    }
			
		}
		return super.onContextItemSelected(item);
	}
	
    /**
     * Used for the action-mode selection, and it always reports the item as handled.
     */
    boolean handleContextMenuWrapped(MenuItem item, List<Message> messages) {
    	if (isCollectionHandleMenuItem(item)) {
    	    handleMessagesByMenuItemId(item, messages);
    	} else {
        	for (Message message : messages) {
        		handleMsgByMenuItemId(item, message); 
        	}
        }
        return true;
    }
    
    	/**
    	 * After a handled single-message action, the options menu, the toolbar and the action mode
    	 * are refreshed so they are rebuilt from the changed message state.
    	 */
    	private boolean handleContextMenuWrapped(MenuItem item, Message message) {
    	boolean handled = handleMsgByMenuItemId(item, message);
    	
        if (handled) {
            getActivity().invalidateOptionsMenu();
            mToolBar.invalidate();
            invaldiateActionMode();
        } 

    	return handled;
    }
    
    private void invaldiateActionMode() {
        if (mMode!=null) {
            mMode.invalidate();
        } 
    }
    
    /**
     * Works because every item id is a single bit. For example, COPY 0x08 & 0x189 is non-zero,
     * while DELETE 0x04 & 0x189 is zero.
     */
    private boolean isCollectionHandleMenuItem(MenuItem menuItem) {
    	return (menuItem.getItemId()&MENU_COLLECTION_HANDLE_ITEMS)!=0;
    }
    
    private void addStarToMessage(Message msg) {
    	mMessageRepository.starrMessage(msg, true);
    }
    
    private void removeStarFromoMessage(Message msg) {
    	mMessageRepository.starrMessage(msg, false);
    }
	
	private void restoreUris(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			mVideoFileUri = savedInstanceState.getParcelable(SAVED_STATE_VIDEO_PATH);
			mCropedImageUri = savedInstanceState.getParcelable(SAVED_STATE_CROP_PATH);
		}
	}
	
	/**
	 * If the attachment file is not on disk yet, this fragment registers as the download listener,
	 * shows a progress dialog and starts the download, and onAttachmentDownloaded finishes the
	 * share. Otherwise the share chooser opens at once.
	 */
	protected void shareAttachment(AttachmentMessage message) {
		if(!new File(message.getFilePath()).exists()) {
			message.registerAttachmentDowloadListener(this);
			
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getString(R.string.messages_attachment_download_progress));
			mProgressDialog.show();
			
			message.handleAttachmentDownload();
		} else {
		    handleShareAttachment(message);
        }
	}
	
	/**
	 * Types 0, 1 and 2 map to the image, video and audio wildcards; any other type leaves the MIME
	 * type empty. The stream is a file URI built from the attachment's path.
	 */
	private void handleShareAttachment(AttachmentMessage message) {
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.parse("file://" + message.getFilePath());
        String attachment = "";
        int type = message.getAttachmentType();
        
        switch (type) {
        case 0: {
            attachment = "image/*";
        }
            break;
        case 1: {
            attachment = "video/*";
        }
            break;
        case 2: {
            attachment = "audio/*";
        }
            break;
        }
        
        Log.d("BaseMessageFragment ATT shareAttachment() type: " + attachment);
        
        shareIntent.setType(attachment);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.messages_share_app_chooser_title)));
	}
	
	/**
	 * Ids that are not in the menu are skipped.
	 */
	protected void setMenuItemsVisible(int[] items, Menu menu, boolean b) {
	    for (int i=0; i<items.length; ++i) {
	        MenuItem item = menu.findItem(items[i]);
	        if (item!=null) {
	            item.setVisible(b);
	        }
	    }
	}

	/**
	 * The listener is removed before the isAdded check, so the message never keeps a reference to
	 * this fragment after the callback. The dialog and the share run only while the fragment is
	 * attached.
	 */
	@Override
    public void onAttachmentDownloaded(AttachmentMessage attachmentMessage, boolean success) {
		Log.d("BaseMessageFragment ATT onAttachmentDownloaded() success: " + success);
		
        attachmentMessage.unregisterAttachmentDowloadListener();
        if (isAdded()) {
	        if(mProgressDialog != null) {
	    			mProgressDialog.dismiss();
	    		}
	        
	        if (success) {
	            handleShareAttachment(attachmentMessage);
	        } else {
	            Toast.makeText(mContext	, getText(R.string.messages_attachment_download_failed), Toast.LENGTH_LONG).show();
	        }
		}
    }
	
	/**
	 * A start from a push restarts the SIP manager. Starred mode is read from the intent on every
	 * call.
	 */
	public void onNewIntent(Intent i) {
		if (i.getBooleanExtra(EXTRA_FROM_PUSH, false)) {
			VippieApplication.restartSipManager();
		}
        checkStarred(i);
	}
	
    /**
     * Values below 0 leave the previous target in place.
     */
    protected void handleScrollToExtra(Intent i) {
        long scroll = i.getLongExtra(EXTRA_SCROLL_TO, -1);
        if (scroll > -1) mScrollToPossId = scroll;
    }
    
    private void checkStarred(Intent i) {
        starredMode = i.getBooleanExtra(EXTRA_SHOW_STARRED, false);
    }
	
	/**
	 * Both null and empty addresses count as unavailable.
	 */
	protected boolean isContactAddressAvailable() {
		return (mReceiverAddress!=null)&&(mReceiverAddress.length()>0);
	}
	
	protected BaseMessagesListAdapter getAdapter() {
		return mAdapter;
	}
	
	private void copyMessageToClipboard(Message message) {
		copyMessageToClipboard(arrayFromMessage(message));
	}
		
	/**
	 * Copies only text messages (attachment type -1), unescaped and separated by newlines;
	 * attachments are skipped. Uses the text-package ClipboardManager.
	 */
	private void copyMessageToClipboard(List<Message> messages) {
		ClipboardManager cmgr = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		StringBuilder sb = new StringBuilder();
		for (int i =0; i < messages.size(); ++i) {
		    Message message = messages.get(i);
			if (message.getAttachmentType() == -1) {
			    sb.append(MessageBodyEscapingHelper.unescape(message.getBody()));
			    if (i<messages.size()-1) {
			        sb.append("\n");
			    }
			} 
        }
		cmgr.setText(sb.toString());
	}	
	
	/**
	 * Undoes onResume's registrations, stops any voice recording so it does not run while the
	 * fragment is paused, and dismisses a download progress dialog.
	 */
	@Override
	public void onPause() {
		VippieApplication.getSipManager().getMassagesManager().removeInfoListener(this);
		mMessageRepository.unregisterListener(this);
		super.onPause();
		stopRecording();
		sRunning = false;
		NotificationHelper.resetSmsNotifications();
		if (mProgressDialog != null) mProgressDialog.dismiss();
	}
	
	/**
	 * The delayed selection action is removed so it cannot run against the list after its view is
	 * destroyed.
	 */
	@Override
	public void onDestroyView() {
	    getListView().setOnScrollListener(null);
	    getListView().removeCallbacks(mSetSelectionAction);
	    mListScrollListener = null;
	    super.onDestroyView();
	}

	/**
	 * Removes the attachment progress listener added in initBasicWidgets, then clears the image
	 * loader's memory cache.
	 */
	@Override
	public void onDestroy() {
		Log.d("MessagesActivity: onDestroy");
		hideAllPopupWindow();
		VippieApplication.getSipManager().getAttachmentManager().removeProgressListener(this);
		super.onDestroy();
	    ImageLoader.getInstance().clearMemoryCache();
	}
	
    protected void hideAllPopupWindow() {
        if (mAttachmentsActionsPw!=null&&mAttachmentsActionsPw.isShowing()) {
            mAttachmentsActionsPw.dismiss();
        } 
    }
	
	public static boolean isRunning() {
		return sRunning;
	}
	
	/**
	 * Passes the choice to the hosting activity, which sends back presses to the chosen fragment.
	 */
	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		backHandlerInterface.setSelectedFragment(selectedFragment);
	}

	/**
	 * METHODS WICH WE SHOULD IMPLEMENT AND OVERRIDE IN CHILDREN
	 */
	protected abstract void refreshListMessageView();
	protected abstract void sendTyping(boolean isTyping);
	protected abstract void confirmMessageRead(Message message);
	protected abstract void handleOnContactsPicked();
	protected abstract SipUri provideUriToSend();
	public abstract BaseContactInputPanel provideContactInputPanel();
	protected abstract int getMessagesType();
	public abstract BaseMessageSender.MessageSenderType getSenderType();
	protected abstract String provideScopeForFetch();
	protected abstract View.OnClickListener getAvatarOnClickListener();
	protected abstract View.OnClickListener getTitleOnClickListener();
	protected abstract BaseMessagesListAdapter provideMessagesListAdapter();
	/**
	 * Subclasses can override this, but initBasicWidgets expects every id it looks up to exist in
	 * the returned layout.
	 */
	protected int getLayout(){
		return R.layout.messages; 
	}

	/**
	 * The order here is required. The send button must exist before ViewEnableController wraps it,
	 * and the adapter is created and set before any list code uses it. The attachment progress
	 * listener added here is removed in onDestroy. The send button starts hidden, and the
	 * attachment button starts with its popup-visible icon.
	 */
	public void initBasicWidgets(View view) {
		activityRootView = view.findViewById(R.id.messages_layout);
		attachmentActions = view.findViewById(R.id.messages_attachments_panel);
        mBottomMainPanel = (RelativeLayout) view.findViewById(R.id.messages_bottom_bar);
		mImageViewBackground = (ImageView) view.findViewById(R.id.messages_background);
		mMessageEditText = (DefocusableEditText) view.findViewById(R.id.edt_message_content);
		mMessageSendButton = (ImageButton) view.findViewById(R.id.btn_message_send);
		mMessageSendButton.setOnClickListener(this);
		mRecordVoiceButton = (ImageButton) view.findViewById(R.id.btn_message_rec_voice);
		mRecordVoiceButton.setOnTouchListener(new BaseMessagesFragment$3(this));
		mMessageAttachmentButton = (ImageButton) view.findViewById(R.id.btn_messages_attachment);
		mMessageAttachmentButton.setOnClickListener(this);
		mMessage = (TextView) view.findViewById(R.id.messages_message);
		mMessageView = (FrameLayout) view.findViewById(R.id.messages_message_view);
		mEmotIconsPicker = (HorizontalEmotIconsPicker) view.findViewById(R.id.emot_icons_picker);
		mEmotIconsPicker.setEmotIconPickedListener(this);
		mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
		mViewEnableController = new ViewEnableController(mMessageSendButton);
		mViewEnableController.addMonitoredView(mMessageEditText);
		mAdapter = provideMessagesListAdapter();
		setListAdapter(mAdapter);
		VippieApplication.getSipManager().getAttachmentManager().addProgressListener(this);
		setEditTextTypingSender();
		setEditTextDoneAction();
		setVisibleSendButton(false);
		updateAttachmentButtonState(true);
		mRecProgressContainer = (LinearLayout) view.findViewById(R.id.msg_compose_progress_container);
		mRecTime = (TextView) view.findViewById(R.id.msg_compose_rec_time);
		mRecProgressBar = (ProgressBar) view.findViewById(R.id.msg_compose_rec_progress_bar); 	
		mRecProgressBar.setProgress(40);
		mMessageEditText.addTextChangedListener(getMessageEditTextListener());
		handleAttachementPopUpOnKeyboardHiding();
		setupActivityTitleThings();
	}
	
	/**
	 * When the activity has no action bar, mActivityTitle and mAvatar stay null, which is why
	 * later callers null-check mActivityTitle.
	 */
	public void setupActivityTitleThings() {
		setupActionBarView();
		if(InnerActivity.getMyActionBar(getActivity()) == null){
			return;
		}
		mActivityTitle = new CustomActivityTitle(mPresenceActionView);
		mAvatar = mActivityTitle.getAvatarView();
		mAvatar.setOnClickListener(getAvatarOnClickListener());
		mActivityTitle.getTitleView().setOnClickListener(getTitleOnClickListener());
	}
	
    /**
     * Does nothing when no recorder has been prepared yet. onPause calls it every time.
     */
    protected void stopRecording() {
        if(mRecorder != null) {
            mRecorder.stop(); 
            mRecProgressContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * A sample of length 0 is dropped; otherwise the recorded file is sent as an audio message.
     */
    final void saveAndSendSample() {
    	if (mRecorder.sampleLength() == 0) {
			return;
		}
    	String path = mRecorder.sampleFile().getAbsolutePath();
    	if (path != null) {
    		sendAttachementTypedMessage(path, MediaType.AUDIO_MESSAGE);
    	}
    }
 
	/**
	 * Needs mounted external storage; without it the progress panel is hidden and a toast is
	 * shown. A new recorder and file are prepared for every recording, and updateTimerView starts
	 * the once-per-second timer loop.
	 */
	final void startRecording() {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mRecProgressContainer.setVisibility(View.GONE); 
            Toast.makeText(getActivity(), getResources().getString(R.string.insert_sd_card), Toast.LENGTH_LONG).show();
            return;
        }   
        prepareRecorder();
        mRecProgressContainer.setVisibility(View.VISIBLE);
        mRecorder.startRecording(2, ".3gp", getActivity()); 
        updateTimerView();
    }
	
	/**
	 * Each recording gets a new .3gp file in the attachments folder, named by a newly generated
	 * local attachment id.
	 */
	private void prepareRecorder() { 
		mFilePath = Uri.fromFile(new File(StorageUtils.getFolder("attachments/"), AttachmentManager.generateLocalAttId() + ".3gp")).getPath();	
		mRecorder =	new Recorder(mFilePath);  		
		mRecorder.setOnStateChangedListener(this);
	}	
	
	private void hideEmoticonsPickerVisibleWhenShowKeybord(){
		mMessageEditText.setOnClickListener(new BaseMessagesFragment$4(this));
	}
	
	/**
	 * The send button sends the current text, clears the field and plays the sent tone. The toggle
	 * flips the emoticon picker and hides the keyboard.
	 */
	@Override
	public void onClick(View v) {
		if (v == mMessageSendButton) {
		    sendSimpleMessage(getMessageEditTextMessage());
			updateViewsAfterMessageSend();
			playMessageSent();
		} else if (v == mMessageToggleEmotIconsPicker) {
			setEmotIconsPickerVisible(!isEmotIconsPickerVisible());
			hideKeyboard();
		} else if (v == mMessageAttachmentButton) {
			requestAttachmentsAction();
		}
	}
	
	/**
	 * The tone plays only when the media manager exists and conversation tones are enabled in the
	 * settings.
	 */
	private void playMessageSent() {
		ISipMediaManager mediaManager = VippieApplication.getSipManager().getMediaManager();
		if ((mediaManager != null) && (VippieApplication.getSettings().enableConversationTones())) {
			mediaManager.playMessageSent();
		}
	}
	
	private TextWatcher getMessageEditTextListener() {
		return new BaseMessagesFragment$5(this);
	}
	
	/**
	 * GONE rather than INVISIBLE, so the hidden button takes no space in the bar.
	 */
	final void setVisibleSendButton(boolean visible) {
		if (visible) {
			mMessageSendButton.setVisibility(View.VISIBLE);
		} else {
			mMessageSendButton.setVisibility(View.GONE);
		}
	}
	

    private void setOutsideComposeTouchListener() {
        getListView().setOnTouchListener(getOnTouchKeybordHide());
    }
	
	private void updateViewsAfterMessageSend(){
		mMessageEditText.setText("");
	}
	
	protected View.OnTouchListener getOnTouchKeybordHide() {
		return new BaseMessagesFragment$6(this);
	}
	
	/**
	 * Every repository change goes through the coalescing refresh instead of reloading directly.
	 */
	@Override 
	public void onMessageRepositoryChanged(int change) {
		scheduleEntriesRefresh();
	}
	
	@Override
	public void onMessageChanged() {
		scheduleEntriesRefresh();
	}
	

	/**
	 * The update is posted to mHandler as MSG_UPDATE_ENTRY rather than applied here;
	 * handleEntryUpdate applies it on the handler.
	 */
	@Override
	public void onMessageChanged(Message message) {
		android.os.Message msg = mHandler.obtainMessage(MSG_UPDATE_ENTRY, message);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Without a receiver address, the contact field is added to mViewEnableController's monitored
	 * views alongside the text field. Once an address exists it is removed again. The options menu
	 * is rebuilt in both cases.
	 */
	protected void setupViews() {
		if(isContactAddressAvailable() == false) {
			mViewEnableController.addMonitoredView(mContactInputPanel.getContactEditText());
			getActivity().supportInvalidateOptionsMenu();
		} else {
			mViewEnableController.removeMonitoredView(mContactInputPanel.getContactEditText());
			getActivity().supportInvalidateOptionsMenu();
		}
		if (mActivityTitle != null) {
			mActivityTitle.setTitle(getActivityTitle());
		}
		setupBackgroundImage();
	}
	
	protected abstract String getActivityTitle();


	

	
	/**
	 * Runs after onViewCreated, so this listener replaces the one set there. PauseOnScrollListener
	 * pauses image loading while scrolling and flinging, and forwards the scroll events to
	 * mListScrollListener.
	 */
	private void applyScrollListener() {
		ListView activityListView = getListView();
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, mListScrollListener);
		activityListView.setOnScrollListener(listener);
	}
	
	/**
	 * Only ACTION_SEND and ACTION_SEND_MULTIPLE are handled; other actions are ignored.
	 */
	protected void handleShareIntent(Intent i, Uri imageUri) {
		if (i.getAction().equals(Intent.ACTION_SEND)) {
			handleShareSingleFile(i);
		} else if (i.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
			handleShareMultipleFiles(i);
		}
	}
	
	private void handleShareMultipleFiles(Intent i) {
		ArrayList<Uri> uris =  i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		String type =  i.getType();
		boolean resolveTypeForEach = type.startsWith("*/");
		for (Uri itemUri : uris) {
			String itemType = type;
			if (resolveTypeForEach) {
				String resolved = resolveTypeForUri(itemUri);
				if (resolved != null) {
					itemType = resolved;
				}
			}
			handleShareSingleFile(i, itemUri, itemType);
		}
	}
	
	
	// video and audio shares are ignored
	private void handleShareSingleFile(Intent i,Uri imageUri, String type) {
		// Dispatches by MIME prefix: image/ goes to shareImage, and anything that is neither
		// video/ nor audio/ is sent as a document.
		if (!type.startsWith("video/")) {
			if (type.startsWith("image/")) {
				shareImage(i, imageUri);
			} else if (!type.startsWith("audio/")) {
				shareDocument(imageUri, type);
			}
		}
	}

	private void handleShareSingleFile(Intent i) {
		Uri imageUri = (Uri)i.getParcelableExtra(Intent.EXTRA_STREAM);
		String type =  i.getType();
		handleShareSingleFile(i, imageUri, type);
	}

	/**
	 * Asks the content resolver first, then falls back to the MIME type of the URI's file
	 * extension. Returns null when neither knows the type. For example, a URI ending in ".pdf"
	 * that the resolver does not know maps to application/pdf.
	 */
	@Nullable
	private String resolveTypeForUri(Uri itemUri) {
		String type = getContext().getContentResolver().getType(itemUri);
		if (type == null) {
			String path = itemUri.toString();
			String extension = MimeTypeMap.getFileExtensionFromUrl(path);
			if (extension != null) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				type =  mime.getMimeTypeFromExtension(extension);
			}
		}
		return type;
	}
	
	/**
	 * Resolves the image to a file path where possible, copies it into a new .jpg in the
	 * attachments folder, and sends that copy as an image through handleCroppedImage, so no crop
	 * step runs. Files inside the app's own data directory are refused and only logged.
	 */
	private void shareImage(Intent i,Uri imageUri) {
		String path = getImagePath(imageUri);
		if (!StringUtils.isNullOrEmpty(path)) {
			mPhotoImageUri = Uri.parse(ImageCaptureFragmentActivity.fixFilePath(path));
		} else {
			mPhotoImageUri = Uri.parse(imageUri.toString());
		}
		if (StringUtils.isNullOrEmpty(mPhotoImageUri.toString())) {
			mPhotoImageUri = i.getData();
		}
		File in = new File(mPhotoImageUri.getPath());
		mCropedImageUri = Uri.fromFile(new File(StorageUtils.getFolder("attachments/"), AttachmentManager.generateLocalAttId() + ".jpg"));
		File out = new File(mCropedImageUri.getPath());
		try {
			if (isInPrivateDataDir(in)) {
				Log.e("Messages attachment outside of shareable storage: " + mPhotoImageUri.getPath());
				return;
			}
			StorageUtils.copyFile(in, out);
			handleCroppedImage(mCropedImageUri);	
		} catch (IOException e) {
			Log.e(e);
		}
       		  
		Log.d("Messages attachment path: " + mPhotoImageUri.getPath());
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. Appending
	 * the separator keeps a sibling directory such as ".../app2" from matching a data dir
	 * ".../app".
	 */
	private boolean isInPrivateDataDir(File file) throws IOException {
		String dirPath = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}
	
	/**
	 * Sends the URI as a file message when its metadata could be read; otherwise shows a failure
	 * toast.
	 */
	private void shareDocument(Uri uri, String type){
		FileMetadata metadata = StorageUtils.dumpImageMetaData(getActivity(), uri, type);
		if (metadata != null) {
			sendDocumentMessage(metadata);
		} else {
			Toast.makeText(getActivity(), R.string.share_document_failed, Toast.LENGTH_LONG).show();
		}
	}
	
	//TODO Duplicate getImagePath!!!
	public String getImagePath(Uri contentUri) {
		return getImagePath(getActivity(), contentUri);
	}
	
	/**
	 * Reads the DATA column of the first row. The cursor is released from the activity's
	 * management so it can be closed here. Any failure, such as a null cursor, an empty result or
	 * a missing column, is logged and "" is returned; a null column value comes back as null.
	 */
	public static String getImagePath(Activity activity, Uri contentUri) {
		String result = "";
		try {
			Log.d("MessagesActivity: checking attachment path: " + contentUri);
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(contentUri,filePathColumn, null, null, null);
			activity.stopManagingCursor(cursor);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(columnIndex);
			Log.d("MessagesActivity: checking attachment path resutl : " + result);
			cursor.close();
		} catch (Exception e) {
			Log.e("MessagesActivity: error obtaining attachment path ", e);
		}
		return result;
	}
	
	/**
	 * Images with normal or undefined EXIF orientation need no rotation, and a read error also
	 * means no rotation.
	 */
	private boolean shouldRotateImage(Uri imageUri) {
		boolean result = true;
		try {
			int orientation = getImageOrientation(imageUri);
			if (orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED) {
				result = false;
			}
		} catch (IOException e) {
			Log.e(e);
			result = false;
		}
		return result;
	}
	
	/**
	 * The EXIF data is read from the file at the URI's path. A missing tag reads as
	 * ORIENTATION_NORMAL.
	 */
	private int getImageOrientation(Uri imageUri) throws IOException {
		ExifInterface exif = new ExifInterface(imageUri.getPath());
		return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	}
	
	/**
	 * Decodes in two passes. The first pass reads only the bounds, and the sample size is computed
	 * from them for a 1024 by 1024 target. The second pass builds the scaled bitmap, which is then
	 * rotated according to its EXIF orientation.
	 */
	public Bitmap handleSamplingAndRotationBitmap(Context context, Uri imageUri) throws IOException {
		 int MAX_HEIGHT = 1024;
		 int MAX_WIDTH = 1024;

		 BitmapFactory.Options options = new BitmapFactory.Options();
		 options.inJustDecodeBounds = true;
		 InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
		 BitmapFactory.decodeStream(imageStream, null, options);
		 imageStream.close();

		 options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		 options.inJustDecodeBounds = false;
		 imageStream = context.getContentResolver().openInputStream(imageUri);
		 Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);

		 img = rotateImageIfRequired(img, imageUri);
		return img;
    }
	
	/**
	 * Starts from the rounded height and width ratios, keeps the smaller one, then raises it until
	 * the decoded pixel count is at most twice the requested pixels. For example, 4000x3000
	 * against 1024x1024 gives ratios 4 and 3, so 3. Then 12,000,000 / 9 is about 1,333,333, below
	 * the cap of 2,097,152, so 3 is returned. An image within both limits returns 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			int halfHeight = height;
			int halfWidth = width;

			inSampleSize = Math.round((float) halfHeight / (float) reqHeight);
			int widthRatio = Math.round((float) halfWidth / (float) reqWidth);

			if (inSampleSize >= widthRatio)  inSampleSize = widthRatio; 


			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}

		}
		return inSampleSize;
	}
	
	/**
	 * Only the 90, 180 and 270 degree EXIF values cause a rotation; mirrored and all other values
	 * return the bitmap unchanged.
	 */
	private Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {
        int orientation = getImageOrientation(selectedImage);
        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90: {
            return rotateImage(img, 90);
        }    
        case ExifInterface.ORIENTATION_ROTATE_180: {
            return rotateImage(img, 180);
        }
        case ExifInterface.ORIENTATION_ROTATE_270: {
            return rotateImage(img, 270);
        }
        default: return img;
        }
    }

    
    /**
     * The source bitmap is recycled, so callers must use only the returned one.
     */
    private Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }
	
	
	/**
	 * The saved draft is restored only when it is non-empty, and the picker is reopened only if it
	 * was visible.
	 */
	private void handleSaveInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(SAVED_EMOT_STATE, false)) setEmotIconsPickerVisible(true);
			String savedMessage = savedInstanceState.getString(SAVED_MSG);
			if (!StringUtils.isNullOrEmpty(savedMessage)) mMessageEditText.setText(savedMessage);
		}
	}
	
	private void handleAttachementPopUpOnKeyboardHiding() {
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new BaseMessagesFragment$7(this));
	}
	
	protected int getShowAttachmentActionLayout() {
		return R.layout.messages_attachment_popup;
	} 

	/**
	 * The popup spans the full width and is bars_height tall.
	 */
	protected PopupWindow getShowAttachmentActionPopupWindow(View popupView) {
		return new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.bars_height));
	}
	
	/**
	 * Builds a new popup on each call and places it directly above the bottom bar: y is the bar's
	 * top on screen minus bars_height. For example, a bar top of 1700 px and a bars_height of 144
	 * px put the popup at y = 1556. The attachment button shows its other icon while the popup is
	 * open, and provideOnAttachmentsPopupDismissListener supplies the dismiss callback.
	 */
	protected void showAttachmentsActions(Context context,final View anchorForPopUpLocation) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		final View popupView = layoutInflater.inflate(getShowAttachmentActionLayout(), null);  
		mAttachmentsActionsPw = getShowAttachmentActionPopupWindow(popupView);
		
		setAttachmentChooseListeners(popupView);
		setCustomPopupAtributes(mAttachmentsActionsPw);
		mAttachmentsActionsPw.setTouchInterceptor(new BaseMessagesFragment$8(this, popupView));
		mAttachmentsActionsPw.setOnDismissListener(provideOnAttachmentsPopupDismissListener());
		
		Rect frame=new Rect();
		mBottomMainPanel.getGlobalVisibleRect(frame);
		int barsTop = frame.top;
		int barsHeight = context.getResources().getDimensionPixelOffset(R.dimen.bars_height);
		
		updateAttachmentButtonState(false);
		mAttachmentsActionsPw.showAtLocation(anchorForPopUpLocation, Gravity.NO_GRAVITY,0, barsTop - barsHeight);
	}

	protected void dismissAttachmentsActionsPopup(View anchor) {
		mAttachmentsActionsPw.dismiss();
	}
	
	final void updateAttachmentButtonState(boolean isPopupVisible) {
		int pictureId = isPopupVisible ? R.drawable.att_up : R.drawable.att_up_black;
		mMessageAttachmentButton.setImageResource(pictureId);
	}
	
	/**
	 * A null intent is ignored, and the extra defaults to false.
	 */
	protected void handleAttachmentExtra(Intent intent) {
		if (intent != null) {
			mLockedAttachments = intent.getBooleanExtra(EXTRA_ATTACHMENT, false);
			if (mLockedAttachments) {
				performClickOnAttachmentsBtn();
			}
		}
	}
	
	/**
	 * The click is posted to the root view's queue so it runs after the current setup pass rather
	 * than during it.
	 */
	private void performClickOnAttachmentsBtn() {
		activityRootView.post(new BaseMessagesFragment$9(this));
	}
	
	protected void requestAttachmentsAction() {
		
	}
	
	/**
	 * Removes through the repository with the last adapter entry's type and the entry itself, and
	 * only when a receiver address is set. Any exception, including one from an empty adapter, is
	 * logged.
	 */
	protected void deleteMessages() {
		try {
			Message lastEntry = ((MessageItem) getAdapter().getItem(getAdapter().getCount() - 1)).getItem();
			if (!StringUtils.isNullOrEmpty(mReceiverAddress)) {
				VippieApplication.getMessagesRepository().remove(lastEntry.getType(), lastEntry);
			}
		} catch (Exception ex) {
			Log.e("MessagesActivity: error removing thread", ex);
		}
	}

	protected boolean canShowAttachments() {
		return mAttachementsMessages.size() > 0;
	}
	
	/**
	 * Sets up the popup's buttons each time a popup is created. It stores the emoticon toggle in
	 * mMessageToggleEmotIconsPicker, which setEmotIconsPickerVisible later updates.
	 */
	protected void setAttachmentChooseListeners(View popupView) {
		ImageView takeAttPhotoButton = (ImageView) popupView.findViewById(R.id.messages_attachment_photo);
		ImageView galleryButton = (ImageView) popupView.findViewById(R.id.messages_attachment_gallery);
		ImageView recordVideoButton = (ImageView) popupView.findViewById(R.id.messages_attachment_record_video);
		ImageView sendLocationButton = (ImageView) popupView.findViewById(R.id.messages_attachment_send_locations);
		
		View sendDocButton = popupView.findViewById(R.id.messages_attachment_share_document);
		sendDocButton.setOnClickListener(new BaseMessagesFragment$10(this));
		
		View sendContactButton = popupView.findViewById(R.id.messages_attachment_share_contact);
		sendContactButton.setOnClickListener(new BaseMessagesFragment$11(this));
		
		mMessageToggleEmotIconsPicker = (ImageView) popupView.findViewById(R.id.btn_message_toggle_emot_icons_picker);
		mMessageToggleEmotIconsPicker.setVisibility(View.VISIBLE);
		updateEmotIconsPickerButtonState(false);
		setLocationVisible(sendLocationButton, View.VISIBLE);
		sendLocationButton.setOnClickListener(new BaseMessagesFragment$12(this, popupView));
		galleryButton.setOnClickListener(new BaseMessagesFragment$13(this, popupView));
		// When attachments are locked, the video button gets a different listener object.
		if (!mLockedAttachments) {
			recordVideoButton.setOnClickListener(new BaseMessagesFragment$14(this, popupView));
		} else {
			recordVideoButton.setOnClickListener(new BaseMessagesFragment$15(this));
		}
		takeAttPhotoButton.setOnClickListener(new BaseMessagesFragment$16(this, popupView));
		mMessageToggleEmotIconsPicker.setOnClickListener(new BaseMessagesFragment$17(this));

	}
	
	private void setLocationVisible(ImageView sendLocationButton, int visible) {
		sendLocationButton.setVisibility(visible);
	}
	
	/**
	 * A background drawable is set so the focusable popup receives outside touches and can be
	 * dismissed by them.
	 */
	protected void setCustomPopupAtributes(PopupWindow popup) {
		popup.setFocusable(true);  
		popup.setTouchable(true);  
		popup.setAnimationStyle(R.style.attachments_animation);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
	}

	protected PopupWindow.OnDismissListener provideOnAttachmentsPopupDismissListener() {
		return new BaseMessagesFragment$18(this);
	}
	
	/**
	 * Keeps the picker's visibility and the toggle's icon in step.
	 */
	final void setEmotIconsPickerVisible(boolean visible) {
		mEmotIconsPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateEmotIconsPickerButtonState(visible);
	}
	
	private void updateEmotIconsPickerButtonState(boolean pickerVisible) {
		int pictureId = pickerVisible ? R.drawable.ic_emot_picker_off : R.drawable.ic_emot_picker_on;
		mMessageToggleEmotIconsPicker.setImageResource(pictureId);
	}
	
	/**
	 * A value of 0 hides both the message text and its frame; any other value shows both.
	 */
	protected void setMessage(int resId) {
		if (resId == 0) {
			setMessageViewVisible(false);
			mMessage.setVisibility(View.GONE);
		} else {
			setMessageViewVisible(true);
			mMessage.setVisibility(View.VISIBLE);
		}
		mMessage.setText(resId);
	}
	
	/**
	 * A null text hides both the message text and its frame.
	 */
	protected void setMessage(String text) {
		if (text == null) {
			setMessageViewVisible(false);
			mMessage.setVisibility(View.GONE);
		} else {
			setMessageViewVisible(true);
			mMessage.setVisibility(View.VISIBLE);
		}
		mMessage.setText(text);
	}
	
	protected void setMessageViewVisible(boolean visible) {
		if (visible) {
			mMessageView.setVisibility(View.VISIBLE);
		} else {
			mMessageView.setVisibility(View.GONE);
		}
	}

	protected void setListVisibility(int visibility) {
		final ListView list = getListView();
		list.setVisibility(visibility);
	}
	
	/**
	 * index is a list position, and only rows currently on screen are touched. ATTACHMENT_READY
	 * redraws the whole list; other values update that row's progress bar directly. For example,
	 * with the first visible position at 10, index 12 is child 2.
	 */
	final void updateSingeView(int index, int progressVal) {
        final int firstPos = getListView().getFirstVisiblePosition();
        final int lastPos = getListView().getLastVisiblePosition();
        Log.d(String.format("first visible pos %d,  last %d, index %d, progressVal: %d", firstPos, lastPos , index, progressVal));
        if((index >= firstPos && index <= lastPos)) {			
       		Log.d("zzz w zakresie!");
       		if(progressVal == AttachmentManager.ATTACHMENT_READY) {
       			mAdapter.notifyDataSetChanged();
       		} else {
           		final View v = getListView().getChildAt(index - firstPos);
           		final BasicMessageViewHolder viewHolder = (BasicMessageViewHolder) v.getTag();
           		viewHolder.progress.setVisibility(View.VISIBLE);
       			viewHolder.progress.setProgress(progressVal);
       		}
       } else {
           Log.d("zzz poza zakresem");
       }
    }
	
	/** IEmoticonPickedListener **/
	
	@Override
	public void onEmotIconPicked(EmotIcons.Entry entry) {
		// Replaces the current selection, or inserts at the cursor, with the emoticon string plus
		// a trailing space. min and max handle a selection made backwards, where start is greater
		// than end.
		Log.v("MessagesActivity onEmotIconPicked: " + entry);
		int selectionStart = mMessageEditText.getSelectionStart();
		int selectionEnd = mMessageEditText.getSelectionEnd();
		String emotString = entry.emotString() + " ";
		mMessageEditText.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd),	emotString, 0, emotString.length());
	}
	
	final boolean isEmotIconsPickerVisible() {
		return (mEmotIconsPicker.getVisibility() == View.VISIBLE);
	}
	/** HANDLE RETURN DATA FROMT OTHER INTENTS **/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The popup's position was computed for the old layout, so it is dismissed before the
		// change is applied.
		if(mAttachmentsActionsPw != null) {
			mAttachmentsActionsPw.dismiss();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are handled only for RESULT_OK; other result codes do nothing and are not passed
		// to super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PICK_AUDIO_FROM_RECORD: {
				String filePath = data.getStringExtra("path");
				Log.d("Message activity result code: " + requestCode + "data: " + filePath);
				sendAttachementTypedMessage(filePath, MediaType.AUDIO_MESSAGE);
			}
				break;
			case CROP_FROM_CAMERA: {
                handleCroppedImage(mCropedImageUri);
			}
				break;
			case PICK_IMAGE_FROM_CAMERA: {
				// A camera result goes straight to the crop step, which takes mPhotoImageUri as
				// its input.
				startImageCropIntent();
			}
				break;
			case PICK_IMAGE_FROM_FILE: {
				Uri selectedImageUri = data.getData();
				String imagePath = selectedImageUri.toString();
				// Content URIs from the media documents or photos providers are kept as they are.
				// Others are resolved to a file path; an unresolved path shows a toast and ends
				// this case.
				if (!imagePath.startsWith(MEDIA_PROVIDER) && !imagePath.startsWith(GOOGLE_PHOTOS_PROVIDER)) {
					imagePath = getPath(selectedImageUri);
					if(!StringUtils.isNullOrEmpty(imagePath)) {
						imagePath = ImageCaptureFragmentActivity.fixImagePath(imagePath);
					} else {
						showWrongProviderToast();
						break;
					}
				}
				// An empty parsed URI falls back to the result intent's data.
				mPhotoImageUri = Uri.parse(imagePath);
				if (StringUtils.isNullOrEmpty(mPhotoImageUri.toString())) {
					mPhotoImageUri = data.getData();
				}
				Log.d("Messages attachment path: " + mPhotoImageUri.getPath());
				startImageCropIntent();
			}
				break;
			case PICK_LOCATION_FROM_MAPS: {
				Bundle extras = data.getExtras();
				sendLocationMessage(GeolocationManager.createLocationInJsonFormat((List) extras.get("intent_markers"),
								extras.getFloat("intent_zoom")));
			}
				break;
			case PICK_VIDEO_FROM_RECORD: {
				String videoPath;
				
				// When isGoogleNexusBranded() is true and startVideoRecordIntent set an output
				// URI, the video is read from that file. Otherwise its path is looked up from the
				// returned content URI.
				if (VersionManager.isGoogleNexusBranded() && (mVideoFileUri != null)) {
					videoPath = mVideoFileUri.getPath();
				} else {
					videoPath = getPath(data.getData());
				}
				Log.d("BaseMessage activity result code: " + requestCode + "data: " + videoPath);
				sendVideoFromPath(videoPath);
			}
				break;
				
			// Sends from mVideoFileUri, which must already be set or restored when this result
			// arrives.
			case 2000: {
				//we are on google nexus
				sendVideoFromPath(mVideoFileUri.getPath());
			}
				break;
			// Each returned attachment is sent according to its type. A null data intent sends
			// nothing.
			case PICK_IMAGE_MULTIPLE: {
				if (data!=null){
					ArrayList<Attachment> atts = data.getParcelableArrayListExtra("multi_uris");
					for (Attachment att : atts) {
						handleMultipleAttachmentByType(att);
					}
				}
			}
			   break;
			// Contacts take two steps: the picked contact goes to the vCard activity, and its
			// PICK_CONTACT_VCARD result sends the vCard text.
			case PICK_CONTACT: {
				Intent createFromContactIntent = new Intent(getActivity(), CreateVcardFromContactActivity.class);
				createFromContactIntent.putExtra("contact_id", data.getLongExtra("contact_id", -1));
				createFromContactIntent.putExtra("contact_lookup_key", data.getStringExtra("contact_lookup_key"));
				createFromContactIntent.putExtra("contact_receiver", provideUriToSend());
				startActivityForResult(createFromContactIntent, PICK_CONTACT_VCARD);
			}
			   break;
			case PICK_CONTACT_VCARD: {
				sendContactVcardMessage(data.getStringExtra("contact_vcard"));
				
			}
			   break;
			case PICK_DOCUMENT: {
				FileMetadata metadata = StorageUtils.dumpImageMetaData(getActivity(), data.getData(), data.getType());
				if (metadata != null) {
					sendDocumentMessage(metadata);
				} else {
					Toast.makeText(getActivity(), R.string.share_document_failed, Toast.LENGTH_LONG).show();
				}
				
			}
			   break;
			// Sends the stored mForwardMessagess to the chosen recipient.
			case PICK_RECIPIENT_FOR_FORWARD: {
			    doForwardOnResult(data);
			}
			    break;
			default: {
				// Unknown codes go to the contact input panel. When the panel consumes the result,
				// handleOnContactsPicked runs and super is skipped.
				if (mContactInputPanel.onActivityResult(requestCode, resultCode, data)) {
					handleOnContactsPicked();
					return;
				}
			}
				break;
			
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * A null or empty path shows an error toast instead of sending.
	 */
	private void sendVideoFromPath(String path) {
		if (!StringUtils.isNullOrEmpty(path)) {
			sendAttachementTypedMessage(path, MediaType.VIDEO_MESSAGE);
		} else {
			showToast("Error getting attachment path");
		}
	}
	 
	/**
	 * Sends the file at the URI's path as an image message. Used both after cropping and for
	 * shared images that skip cropping.
	 */
	protected void handleCroppedImage(Uri croppedImageUri) {
		Log.d("ChatMessageActivity: On crop from camera result");
		sendAttachementTypedMessage(croppedImageUri.getPath(), MediaType.IMAGE_MESSAGE);
	}
	
	/**
	 * The vCard text travels as the attachment body, with an empty second argument.
	 */
	protected void sendContactVcardMessage(String vcard) {
		msgManager.sendMessage(new unique.packagename.messages.sendtype.AttachmentMessage(vcard ,"" ,
						provideUriToSend(), MediaType.CONTACT_VCARD,
						getMessagesType()), getSenderType());
	}
  
	/**
	 * A non-empty fetch scope from the subclass wins; otherwise the receiver address is used,
	 * prefixed when the messages type is 0. With neither, nothing is loaded.
	 */
	protected void setEntriesIfPossible(boolean showLoading) {
		if (!StringUtils.isNullOrEmpty(provideScopeForFetch())) {
			mEntriesSetHandler.setEntries(provideScopeForFetch(), showLoading);
		} else if (mReceiverAddress != null) {
			String handleUri = appendAddressHandleDispatcherPrefix(mReceiverAddress);
			mEntriesSetHandler.setEntries(handleUri, showLoading);
		}		
	}
	
	private void resendMessage(Message msg) {
		mMessageResendHandler.resendMessage(msg);
	}
	
	private void deleteMessage(Message msg) {
		long id = msg.getId();
		try {
			VippieApplication.getMessagesRepository().remove(msg.getType(), id);
		} catch (Exception e) {
			Log.e(e);
		}
	}
	
	/**
	 * Shows the loading text when asked, calls getSipManager, and starts the load object built
	 * from sipuri and type.
	 */
	private void setEntries(int type, String sipuri, boolean showLoading) {
		if (showLoading) {
			setMessage(R.string.msg_loading);
		}
		createSipManagerIfNot();
		new BaseMessagesFragment$19(this ,sipuri, type).start();
	}
	
	public Vector<Message> fetchMessages(int type, String sipuri) {
		return mMessageRepository.fetch(type, sipuri);
	}
	 
    private void createSipManagerIfNot() {
        VippieApplication.getSipManager();
    }
    
    protected boolean isAllStaredMode(String scope) {
        return scope.equals(LOAD_ALL_STARRED); 
    }
    
	protected boolean isAllStaredMode() {
	    return provideScopeForFetch().equals(LOAD_ALL_STARRED);
	}
	
	final Vector<Message> fetchMessagesForAllStarred() {
	    return mMessageRepository.fetchStarredAll();
	}
	
	/**
	 * The scope is parsed as a JSON array. If it is not one, it is wrapped as a one-element array.
	 * For example, "[\"a\",\"b\"]" fetches two ids, while "abc" becomes ["abc"].
	 */
	protected Vector<Message> fetchMessagesCleverWayWithJsons(String scope, int messagesType) {
	    Vector<Message> fetchThisBanana;
        try {
           JSONArray postJson = new JSONArray(scope);
	       fetchThisBanana = mMessageRepository.fetchStarred(messagesType, postJson);  
        } catch (JSONException e) {
	        Log.e("BaseMessagesFragment: problem building crappy jsons for stars");
	        JSONArray postJson = new JSONArray();
	        postJson.put(scope);
	        fetchThisBanana = mMessageRepository.fetchStarred(messagesType, postJson);
	    }
        return fetchThisBanana;
	}

	/**
	 * Re-enabling flushes one notification if any were requested while notifications were
	 * disabled.
	 */
	final synchronized void setDataChangeNotificationsEnabled(boolean enabled) {
		mDataSetChangedNotificationEnabled = enabled;
		if (enabled) {
			if (mDataSetChangedNotificationRequested) {
				notifyDataSetChanged(false);
			}
		}
	}
	
	/**
	 * Only one load runs at a time. While one is in flight, further calls just set
	 * mEntriesRefreshScheduled, and handleEntriesSet starts one more load afterwards. So ten
	 * changes during a load cause one extra load, not ten.
	 */
	private void scheduleEntriesRefresh() {
		synchronized(this) {
			if (mEntriesRefreshBlocked) {
				mEntriesRefreshScheduled = true;
			} else {
				mEntriesRefreshBlocked = true;
				mEntriesRefreshScheduled = false;
				setEntriesIfPossible(false);
			}
		}
	}
	
	/**
	 * Called from handleEntriesSet once a loaded list has been applied.
	 */
	private void finishEntriesRefresh() {
		synchronized(this) {
			mEntriesRefreshBlocked = false;
		}
	}
	
	/**
	 * Must run after finishEntriesRefresh. While the block is still set, scheduleEntriesRefresh
	 * would only mark another refresh instead of starting it.
	 */
	private void startEntriesRefreshIfScheduled() {
		synchronized(this) {
			if (mEntriesRefreshScheduled) {
				scheduleEntriesRefresh();
				return;
			}
		}
	}
	
	/**
	 * force bypasses the enabled flag. A skipped notification is remembered and replayed by
	 * setDataChangeNotificationsEnabled(true).
	 */
	final synchronized void notifyDataSetChanged(boolean force) {
		if (force || mDataSetChangedNotificationEnabled) {
			mDataSetChangedNotificationRequested = false;
			getAdapter().notifyDataSetChanged();
		} else {
			mDataSetChangedNotificationRequested = true;
		}
	}
	
	/**
	 * Only unread messages with direction 0 are confirmed, one subclass call each.
	 */
	final void markAllMessagesAsRead(ArrayList<Message> msgs) {
		for(Message m : msgs) {
			if ((m.getDirection() == 0) && !m.isRead()) {
				confirmMessageRead(m);
			}
		}		
	}
	
	/**
	 * Messages type 0 gets the "sip" prefix if needed; other types use the URI unchanged.
	 */
	final String appendAddressHandleDispatcherPrefix(String sipuri) {
		String handleUri;
		switch(getMessagesType()) {
		case 0:
			handleUri = AddressHandleDispatcher.appendPrefixIfNeeded("sip", sipuri);
			break;
		default: 
			handleUri = sipuri;
			break;
		}
		return handleUri;
	}
	
	/**
	 * Applies a loaded list on the handler, and does nothing once the fragment is detached.
	 */
	final void handleEntriesSet(android.os.Message msg) {
		if (!isAdded()) {
			return;
		}
		ArrayList<Message> msgs = (ArrayList<Message>) msg.obj;
		// Computed before setEntries replaces the data. A list longer than what was shown means
		// new entries, and that triggers the delayed selection action.
		boolean shouldScrollToEnd = getAdapter().getCount() < msgs.size();
		getAdapter().setEntries(msgs);
		if (mAttachementsMessages.size()>0) {
			getAdapter().setExtraImageMessages(mAttachementsMessages);
		}
		// The block is released before the check for a queued refresh, so that queued refresh can
		// actually start.
		finishEntriesRefresh();
		startEntriesRefreshIfScheduled();
		refreshListMessageView();
		notifyDataSetChanged(true);
		if (shouldScrollToEnd) {
		    scheduleScrollToPos();
		}
	}
	
	/**
	 * The action is kept in a field so onDestroyView can cancel it; it runs 500 ms later.
	 */
	private void scheduleScrollToPos() {
	    mSetSelectionAction = new BaseMessagesFragment$20(this);
        getListView().postDelayed(mSetSelectionAction, 500);       
	}
	
	protected void callSetEntriesFromHandler(String sipuri, boolean showLoading) {
	    setEntries(getMessagesType(), sipuri, showLoading);		
	}
	/** appropriate code for sending different messages**/
	protected String getMessageEditTextMessage(){
		return mMessageEditText.getText().toString();
	}
	
	protected final void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
	
	protected final void showToast(int messageId) {
		Toast.makeText(mContext, messageId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sends the text as ON_NET_TEXT_MESSAGE to the subclass's URI, through the subclass's sender
	 * type.
	 */
	protected void sendSimpleMessage(String msg){
		msgManager.sendMessage(new RawMessage(
				  msg
				, provideUriToSend()
				, MediaType.ON_NET_TEXT_MESSAGE
				, getMessagesType()), getSenderType());
	}
	
	protected void sendTypedMessage(String msg, MediaType mediaType){
		msgManager.sendMessage(new RawMessage(
				  msg
				, provideUriToSend()
				, mediaType
				, getMessagesType()), getSenderType());
	}
	
	protected void sendAttachementTypedMessage(String msg, MediaType mediaType){
		msgManager.sendMessage(new unique.packagename.messages.sendtype.AttachmentMessage(
				  msg
				, provideUriToSend()
				, mediaType
				, getMessagesType()), getSenderType());
	}
	
	/**
	 * This overload also sets the context and a caption. It is used for multi-image results.
	 */
	protected void sendAttachementTypedMessage(String msg, MediaType mediaType, String caption){
	    unique.packagename.messages.sendtype.AttachmentMessage attMessage = new unique.packagename.messages.sendtype.AttachmentMessage(
				  msg
				, provideUriToSend()
				, mediaType
				, getMessagesType());
	    attMessage.setContext(mContext);
	    attMessage.setCaption(caption);
		msgManager.sendMessage(attMessage, getSenderType());
	}
	
	/* with extra path */
	protected void resendSimpleMessage(String msg, String path) {
		msgManager.sendMessage(new RawMessage(
				msg
				, provideUriToSend()
				, MediaType.ON_NET_TEXT_MESSAGE
				, getMessagesType()
				, path), getSenderType());
	}
	
	protected abstract boolean hasForward(); 
	/**
	 * Key under which mForwardMessagess is kept in the saved state.
	 */
	private static final String MESSAGES_FOR_FORWARD = "messages_for_forward";
	/**bcoz of pause saved messages for forward should be stored **/
	private ArrayList<Message> mForwardMessagess = new ArrayList<>(); 
	/**
	 * The selection is copied into the field first, because the picker's result is handled later
	 * in onActivityResult, possibly after recreation.
	 */
	protected void startForward(List<Message> msgs){
	    mForwardMessagess.clear();
	    mForwardMessagess.addAll(msgs);
	    startActivityForResult(new Intent(getActivity(), ForwardRecipientPickerActivity.class), PICK_RECIPIENT_FOR_FORWARD);
	}
	
	/**
	 * FetchValues type 1 forwards to a group chat and type 2 through SIP messages; other types do
	 * nothing.
	 */
	protected void doForwardOnResult(Intent data) {
	    FetchValues values = (FetchValues) data.getParcelableExtra("fetch_values_content");
	    switch(values.type) {
	    case 1: {
	        doForwardOnResultToGC(values.identifier);
	    }
	        break;
        case 2: {
            doForwardOnResultToSms(values);
        }
            break;    
	    }    
	}

	protected void doForwardOnResultToSms(FetchValues values) {
	    Log.d("BaseMessagesFragment forward do: " + values);
	    doForwardOnResult(SipUri.parse(values.identifier), BaseMessageSender.MessageSenderType.SIP_MESSAGE);
	}
	
	/**
	 * The group is looked up by its numeric id, and its users form the URI. Sending uses the web
	 * API sender type.
	 */
	protected void doForwardOnResultToGC(String gcId) {
	    doForwardOnResult(SipUri.create(GroupChatFragment.getUsersForUri(GroupChatFragment.getSavedGroup(Long.valueOf(gcId))), "", gcId, ""), BaseMessageSender.MessageSenderType.WEP_API_MESSAGE); 
	}
	
	
	
	/**
	 * Every stored message is forwarded, then the recipient's conversation is opened.
	 */
	private void doForwardOnResult(SipUri uri, BaseMessageSender.MessageSenderType senderType) {
	    for (int i=0; i<mForwardMessagess.size(); ++i) {
            forwardMessage(uri, mForwardMessagess.get(i), senderType);
	    }
	    openRecipientAfterForward(uri, senderType);
	}
	
	/**
	 * Group chats open with messages type 2. SIP recipients open with type 0 and the URI's user as
	 * login.
	 */
	private void openRecipientAfterForward(SipUri uri, BaseMessageSender.MessageSenderType senderType) {
        Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
        setReceiverAddress(intent, uri.getDisplayName());
        switch (senderType){
            case WEP_API_MESSAGE:
                setMessageType(intent, 2);
                break;
            case SIP_MESSAGE:
                setLogin(intent,uri.getUser());
                setMessageType(intent, 0);
                break;
            
        }
        startActivity(intent);
	}
	
	
	/**
	 * Forwarded messages always go out as ON_NET_TEXT_MESSAGE with messages type 0, carrying the
	 * forward body and the original path.
	 */
	protected void forwardMessage(SipUri uri1, Message msg, BaseMessageSender.MessageSenderType senderType) {
	    appendAttIdForRecipient(uri1, msg);
		RawMessage m = RawMessage.getForwardMessageInstance(
				  msg.getBody()
				, uri1
				, MediaType.ON_NET_TEXT_MESSAGE
				, 0
				, msg.getForwardBody());
		m.withForwardPath(msg.getPath());
		msgManager.forwardMessage(m ,senderType);
	}
	
    /**
     * For attachments, a non-empty API attachment id replaces the first occurrence of the local id
     * in the body. The result becomes the forward body, and the recipient is registered for the
     * API id; otherwise the local id is used. Non-attachment messages are left unchanged.
     */
    private void appendAttIdForRecipient(SipUri uri, Message msg) {
        IMessage imessage = MessagesFactory.getTypedMessage(msg, null);
        if (imessage.isAttachment()) {
            String attId = ((AttachmentMessage)imessage).getAttachmentId();
            String apiId = msg.getApiAttId();
            if (!"".equals(apiId)) {
                final String newMsgBody = msg.getBody().replaceFirst(attId, apiId);
                msg.setForwardBody(newMsgBody);
                attId = msg.getApiAttId();
            }
            VippieApplication.getSipManager().getAttachmentManager().appendAttachmentRecipient(attId, uri.getUser());
        }
    }
	
	/**
	 * The metadata's URI string becomes the body, and the metadata itself travels with the
	 * message.
	 */
	protected void sendDocumentMessage(FileMetadata meatda) {
		msgManager.sendMessage(new unique.packagename.messages.sendtype.AttachmentMessage(
				  meatda.uri.toString()
				, provideUriToSend()
				, MediaType.FILE
				, getMessagesType()
				, meatda
				), getSenderType());
	}
	
	/**
	 * An encoding failure is only logged, and nothing is sent.
	 */
	private void sendLocationMessage(JSONArray json) {
		try {
			sendTypedMessage(GeolocationManager.buildLocationMessage(json), MediaType.LOCATION_MESSAGE);
		} catch (UnsupportedEncodingException e) {
			Log.e("BaseMessageActivity cannot encode JSON location to base64");
		}			
	}
	
	private void setEditTextTypingSender() {
		mMessageEditText.setOnFocusChangeListener(new BaseMessagesFragment$21(this));
	}
	
	private void setEditTextDoneAction() {
		mMessageEditText.setOnEditorActionListener(new BaseMessagesFragment$22(this));
	}
	
	/**
	 * mIsTyping makes the typing signal edge-triggered: true is sent once on gaining focus and
	 * false once on losing it.
	 */
	final void handleEditTextFocus(boolean hasFocus) {
		if(!mIsTyping && hasFocus) {
			Log.d("MessagesActivity: start typing");
			mIsTyping = true;
			sendTyping(true);
		} else if(mIsTyping && !hasFocus) {
			Log.d("MessagesActivity: stop typing");
			mIsTyping = false;
			sendTyping(false);
		}
	}

	protected void makeCall(Message message) {
		makeCall(message.getLogin());
	}
	
    public abstract String getProperName();
   	
	/**
	 * Does nothing when getProperName() is null or the login is empty. This overload always passes
	 * true as the outgoing call's flag.
	 */
	private void makeCall(String login) {
		if (getProperName() != null && !StringUtils.isNullOrEmpty(login)) {
			SipUri uri = SipUri.create(login, "", getProperName(), "");
			CallActivity.makeOutgoingCall(getActivity(), uri, true);
		}
	}
	
    protected void makeCall(String login, boolean isVideo) {
        if (getProperName() != null && !StringUtils.isNullOrEmpty(login)) {
            SipUri uri = SipUri.create(login, "", getProperName(), "");
            CallActivity.makeOutgoingCall(getActivity(), uri, isVideo);
        }
    }
	
	/* HELPERS */
	public String getPath(Uri contentUri) {
		return getPath(getActivity(), contentUri);
	}
	
    /**
     * Runs the same query as getImagePath(Activity, Uri): the DATA column of the first row, or ""
     * on any failure.
     */
    public static String getPath(Activity activity, Uri contentUri) {
        String result = "";
        try {
            Log.d("MessagesActivity: checking attachment path: " + contentUri);
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.managedQuery(contentUri,filePathColumn, null, null, null);
            activity.stopManagingCursor(cursor);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(columnIndex);
            Log.d("MessagesActivity: checking attachment path resutl : " + result);
            cursor.close();
        } catch (Exception e) {
            Log.e("MessagesActivity: error obtaining attachment path ", e);
        }
        return result;
    }
	
	/**
	 * Starts the recorder activity with RECORD_MAX_TIME (30) as durationLimit and a new .3gp path.
	 * Its result returns as PICK_AUDIO_FROM_RECORD with the path in the "path" extra.
	 */
	private void startAudioRecordIntent() {
		Intent intent = new Intent(getActivity(), AudioRecordActivity.class);
		intent.putExtra("durationLimit", RECORD_MAX_TIME);
		intent.putExtra("fileSavePath", 
				Uri.fromFile(new File(StorageUtils.getFolder("attachments/"), AttachmentManager.generateLocalAttId() + ".3gp")).getPath());
		startActivityForResult(intent, PICK_AUDIO_FROM_RECORD);
	}
	
	/**
	 * An output file is set only when isGoogleNexusBranded() is true, and mVideoFileUri keeps it
	 * for the result. The limit is MAX_VIDEO_LENGTH (10), passed in the platform's durationLimit
	 * extra, which counts seconds.
	 */
	private void startVideoRecordIntent() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (VersionManager.isGoogleNexusBranded()) {
			Log.d("MessagesActivity: special case for google Nexus video capture");
			mVideoFileUri = getOutputMediaFile(MEDIA_TYPE_VIDEO);
       		intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoFileUri);
		}
   		intent.putExtra("android.intent.extra.durationLimit", MAX_VIDEO_LENGTH);
    	startActivityForResult(intent, PICK_VIDEO_FROM_RECORD);
	}
	
	/**
	 * Each crop writes to a new .jpg in the attachments folder, and mCropedImageUri keeps that
	 * target for the CROP_FROM_CAMERA result.
	 */
	private void startImageCropIntent() {	
		System.gc();
		Intent cropIntent = new Intent(getActivity(), CropImageActivityNew.class);
		cropIntent.setDataAndType(mPhotoImageUri, "image/jpeg");	
		setCropIntentDimensions(cropIntent);
		cropIntent.putExtra("scale", true);
		mCropedImageUri = Uri.fromFile(new File(StorageUtils.getFolder("attachments/"), AttachmentManager.generateLocalAttId() + ".jpg"));
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropedImageUri);
		startActivityForResult(cropIntent, CROP_FROM_CAMERA);
	}
	
	/**
	 * Subclasses can override this to change the crop output; here it is 1280 by 768 with a 16 to
	 * 9 aspect.
	 */
	protected void setCropIntentDimensions(Intent intent) {
		intent.putExtra("outputX" , 1280);
		intent.putExtra("outputY" , 768);
		intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
	}
	
	final void startLocationIntent() {
		Intent intent = new Intent(getActivity(), MapActivity.class);
		intent.putExtra("intent_markers", true);
		startActivityForResult(intent, PICK_LOCATION_FROM_MAPS);
	}
	
	/**
	 * Files go to a "SMW_VIDEO" folder under the public Movies directory, named "VID_" plus a
	 * yyyyMMdd_HHmmss timestamp and ".mp4". Returns null when the folder cannot be created or when
	 * type is not MEDIA_TYPE_VIDEO.
	 */
	public static Uri getOutputMediaFile(int type) {
		Uri result = null;
		if (Environment.getExternalStorageState() != null) {
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_MOVIES), "SMW_VIDEO");
			 if (!mediaStorageDir.exists()) {
			        if (!mediaStorageDir.mkdirs()) {
			            Log.d("MessageAttachment failed to create directory");
			            return result;
			        }
			 }

			 // Create a media file name
			 String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			 File mediaFile;
			 if (type == MEDIA_TYPE_VIDEO) {
			        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
		     } else {
		    	 	return result;
		     }
			 result = Uri.fromFile(mediaFile);
		}
		return result;
	}

	@Override
	public void onSipInfo(SipUri uri, String name) {
		
	}

	/**
	 * Progress callbacks are posted to the UI thread before they touch any views.
	 */
	@Override
	public void onProgressChanged(final String attachmentId, final int progress) {
		getActivity().runOnUiThread(new BaseMessagesFragment$23(this, attachmentId, progress));
	}

	/**
	 * Only a successful resend updates the stored message: it is marked sent, dated now, saved,
	 * and a refresh is scheduled.
	 */
	@Override
    public void onMessageResendState(boolean b) {
        Message m = mMessageResendHandler.getLastResendMessage();
        if (m!=null&&b) {
            m.setAsSent(true);
            m.setDate(Calendar.getInstance().getTime());
            mMessageRepository.modify(m);
            scheduleEntriesRefresh();
        }
    }

	@Override
	public void onMessageSendState(boolean b) {
		
	}

	/**
	 * Failures are logged and otherwise ignored.
	 */
	protected void showKeyboard() {
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            Log.e("Problem showing keyboard, will not show", e);
        }
    }
	
	private void showWrongProviderToast() {
		Toast.makeText(mContext, getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
	}
	
	protected Handler mHandler;
    private ProgressDialog mProgressDialog;
    protected boolean mIsTyping;	
	
    protected Toolbar mToolBar;
    
    private ImageView mImageViewBackground;
    
    /**
     * Row clicks are also passed to the adapter when one exists.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mAdapter != null) {
            mAdapter.onListItemClick(v, position);
        }
    }
    
    /**
     * The fragment's toolbar first becomes the activity's action bar, then the custom title view
     * is inflated. It is attached only when an action bar is available.
     */
    private void setupActionBarView() {
    	
        addActionbarToActivity();	
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT); 
        mPresenceActionView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_activity_title_messages, null);
        
	    ActionBar ab = InnerActivity.getMyActionBar(getActivity());
	    if(ab != null) {
	    		ab.setCustomView(mPresenceActionView, params);
	    		ab.setDisplayShowCustomEnabled(true);
	    }
    }
    
    /**
     * The host activity must be a VippieActionBarActivity; otherwise the cast fails.
     */
    public void addActionbarToActivity() {
        ((VippieActionBarActivity)(getActivity())).setSupportActionBar(mToolBar);
    }
    
    @Override
    public String getName(Context context) {
        return "";
    }
    
    /**
     * Does nothing when the title was never created.
     */
    public void setAvatar(){
    	if(mActivityTitle == null) {
    		return;
    	}
        mActivityTitle.showAvatar(true);
    }
    
    public static final int PICK_IMAGE_MULTIPLE = 0x09;
    /**
     * A null startType starts the capture activity without a start type.
     */
    protected void startMultiImageCaptureIntent(Integer startType) {
    		Intent intent = new Intent(getActivity(), ImageCaptureFragmentActivity.class);
    		intent = startType != null ? ImageCaptureFragmentActivity.addStartType(intent, startType) : intent;
    		startActivityForResult(intent, PICK_IMAGE_MULTIPLE);
    }
	
	
	/**
	 * Type 0 is sent as an image and type 1 as a video, each with its caption; other types are
	 * skipped.
	 */
	private void handleMultipleAttachmentByType(Attachment att) {
		MediaType type = null;
		switch(att.type) {
		case 0:
			type = MediaType.IMAGE_MESSAGE;
			break;
		case 1:
			type = MediaType.VIDEO_MESSAGE;
			break;
		}
		if (type!=null) {
			sendAttachementTypedMessage(att.uri.getPath(), type, att.caption);
		}
	}
	
    /*
     * RECORDING START i STOP ACTIONS
     */
	
	final void updateTimerView() {
        // Shows the elapsed time while the recorder state is 1 or 2, and the sample length
        // otherwise, treating the value as seconds. For example, 15 gives "0:15" and a progress of
        // 15 * 100 / 30 = 50. While recording, it reposts itself every 1000 ms, and recording
        // stops once the time reaches RECORD_MAX_TIME.
        int state = mRecorder.state();
        boolean ongoing = state == 1 || state == 2;

        long time = ongoing ? mRecorder.progress() : mRecorder.sampleLength();
        int timePart = (int) (time % 60);
        String minutes = String.valueOf(time / 60);
        String seconds = String.valueOf(timePart < 10 ? "0" + timePart : timePart);
    
        String timeStr = String.format(RECORD_TIME_FORMAT, minutes, seconds);

        int progressVal = timePart * 100 / 30;
        mRecProgressBar.setProgress(progressVal);
        mRecTime.setText(timeStr);

        if (ongoing) mHandler.postDelayed(mUpdateTimer, 1000);

        if (time >= RECORD_MAX_TIME) stopRecording();
    }
	
	/**
	 * Lets updateTimerView be posted on mHandler.
	 */
	Runnable mUpdateTimer = new Runnable() {
        public void run() { updateTimerView(); }
    };
	
	
   /*
    * RECORDER LISTENER
    */
   @Override
   public void onError(int error) {
       // Errors 1 and 2 show a toast; other codes are ignored.
       Resources res = getResources();
       String message = null;
       switch (error) {
           case 1:
               message = res.getString(R.string.error_sdcard_access);
               break;
           case 2:
               message = res.getString(R.string.error_app_internal);
               break;
       }
       if (message != null) {
           Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();    
       }
   }

   @Override
   public void onStateChanged(int state) {
	   Log.d("BaseMessagesFragment onStateChanged() state: " + state);
   }
	
   /*
    * Extracts image Uris from a list of typed messages.
    * If files are flagged to be read, they are checked against existence on file system before adding to returned list.
    */
   public static List<Uri> extractImageMessagesUris(List<AttachmentMessage> msgs, boolean abortReadOnNotExistingFile) {
   	   // The list is presized to msgs.size(), and messages that are not Image instances are
   	   // skipped.
   	   ArrayList<Uri> allImgsUriInMessages = new ArrayList<Uri>(msgs.size());
   	   for (IMessage message : msgs ) {
       		if (message instanceof Image) {
       			Image img = (Image) message;
       			Uri imgUri = img.getImageUri();
       			if (abortReadOnNotExistingFile) {
       				File fileLocation = img.getLocationFile();
           		   	if ((fileLocation != null) && fileLocation.exists()) {
           		   		allImgsUriInMessages.add(imgUri);
           		   	}
       			}
       			else {
       				allImgsUriInMessages.add(imgUri);
       			}
       		}
      	}
       return allImgsUriInMessages;
   	}
   
   /**
    * A null or empty URI uses the default background. An existing file is decoded and shown, and a
    * decode failure falls back to the default. A missing file leaves the current background
    * unchanged.
    */
   protected void setupBackgroundImage() {
	    Uri imageUriPath = getBackgroundUriPath();
    	if(imageUriPath==null||imageUriPath.equals(Uri.parse(""))) {
            setBackgroundDefault();
        } else {
            File fileForUri = new File(imageUriPath.getPath());
            if (fileForUri.exists()) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUriPath);
                    if (mImageViewBackground!=null){
                        mImageViewBackground.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    Log.e("BaseMessagesFragment setupBackgBackground ", e);
                    setBackgroundDefault();
                }
            } 
        }
   }
   
   private void setBackgroundDefault() {
       if (mImageViewBackground!=null) {
           mImageViewBackground.setImageResource(R.drawable.vippie_grafient_two_colors); 
       }
   }
   
   /**
    * Returns false for every press.
    */
   @Override
   public boolean onBackPressed() {
       return false;
   }
   
   protected abstract Uri getBackgroundUriPath();

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setStatusBarColor(){
		int sdkVersion = Build.VERSION.SDK_INT;
	}

}
