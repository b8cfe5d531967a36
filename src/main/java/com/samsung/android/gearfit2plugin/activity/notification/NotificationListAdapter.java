/*
 * Binds a list of NotificationApp entries to rows that show an icon, a label and an on/off switch,
 * and turns switch taps into saved notification choices. getView picks an icon source for each
 * row: bundled drawables for call-type entries, a synchronous load for the first FIRST_PAGE_COUNT
 * rows, and for later rows either the shared memory cache or a BitmapWorkerTask run on a
 * fixed-size pool. That task's result goes into the cache, and into the row only if the row still
 * expects it. A touch listener and a check listener together let only real user taps reach
 * updateAppStatus. That method updates the entry, informs the IMarkedNotificationApp listener,
 * saves through NSHostManager and, for Gear apps (maxByte equal to Integer.MAX_VALUE), broadcasts
 * an intent. destroyAdapter must be the last call, because it nulls the activity, the inflater and
 * the executor.
 */
package com.samsung.android.gearfit2plugin.activity.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.CscFeatureFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.gearfit2plugin.NSHostManager;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.HMSecondFragmentActivity;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.RecycleUtils;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NotificationListAdapter extends BaseAdapter implements INotificationListAdapter{
    
   static final String TAG = "NotificationListAdapter";
   /**
    * Rows at positions 0 to 10 load their icons synchronously in getView. Rows from 11 onward use
    * the cache or a background task, so the first screen appears with icons already set.
    */
   static final int FIRST_PAGE_COUNT = 11;
   protected ArrayList<NotificationApp> mAppList;
   protected LayoutInflater mInflator;
   /**
    * Static and shared by every adapter instance. Each constructor re-puts the same three entries,
    * so building several adapters only overwrites identical values.
    */
   private static final Map<String, Integer> preloadIconMap = new HashMap<String, Integer>();
   protected Activity mActivity;
   private Context mContext;
   private int defaultAppCount;
   /**
    * Weak references to every holder that getView creates, so that destroyAdapter can detach
    * listeners and images without the list itself keeping rows alive.
    */
   protected List<WeakReference<INotificationListAdapter.ViewHolder>> mRecycleHolderList = new ArrayList<WeakReference<INotificationListAdapter.ViewHolder>>();
   /**
    * Shared by all rows. The switch touch listener sets it to true on ACTION_UP, and
    * updateAppStatus sets it back to false. Check changes that arrive while it is false are
    * treated as not coming from the user and are reverted.
    */
   public boolean isUserClicked =false;
   final NSHostManager mNSHostManagerInterface = NSHostManager.getInstance();
   IMarkedNotificationApp selectListener;
   private boolean mIsOOBE = false;
   /**
    * This instance initializer runs before the constructor body, so getClockPackageName must not
    * rely on any field that the constructor assigns, such as mContext.
    */
   private final Map<String, String> ICONS_MAP = new HashMap<String, String>() {
        {
            put("alarm", getClockPackageName());
        }
    };

   /**
    * Core and maximum sizes are equal, so the pool keeps one thread per available processor, and
    * keepAliveTime of 0 does not shrink it. At most 60 further icon tasks wait in the queue.
    */
   int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
   int corePoolSize = NUMBER_OF_CORES;
   int maximumPoolSize = NUMBER_OF_CORES;
   int keepAliveTime = 0;
   int maxWaitingTasks = 60;
   // When the queue is full, the submitting thread blocks until there is room
   ThreadPoolExecutor blockingThreadPoolExecutor = new ThreadPoolExecutor(
       corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
       new ArrayBlockingQueue<Runnable>(maxWaitingTasks), new RejectedExecutionHandler() {
           @Override
           public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
               try {
                   executor.getQueue().put(r);
               } catch (InterruptedException e) {
                   throw new RuntimeException("Interrupted while submitting task", e);
               }
           }
       });

    private NotificationListMemoryCache memoryCache;
    

    /**
     * Only these three logical names get bundled drawables. getView looks them up after name
     * mapping, and none of them appears in ICONS_MAP, so they pass through unchanged.
     */
    private static void initializePreloadIconMap() {
        
        preloadIconMap.put("call", R.drawable.call);
        preloadIconMap.put("missedcall", R.drawable.missedcall);
        preloadIconMap.put("voicemail", R.drawable.voicemail);
    }

    public NotificationListAdapter(Context context,
            ArrayList<NotificationApp> appList,IMarkedNotificationApp interfaceState, int defaultAppCount, boolean isOobe) {
        super();
        // The context must be an Activity, because the cast fails otherwise. The inflater and the
        // worker tasks are taken from this activity.
        mActivity = (Activity) context;
        mAppList = appList;
        selectListener = interfaceState;
        initializePreloadIconMap();
        mInflator = mActivity.getLayoutInflater();
        mContext = context;
        this.defaultAppCount = defaultAppCount;
        mIsOOBE = isOobe;
        memoryCache = NotificationListMemoryCache.getMemoryCache();
    }

    @Override
    public ArrayList<NotificationApp> getList() {
        return mAppList;
    }
    
    @Override
    public void setList(ArrayList<NotificationApp> appList) {
        mAppList = appList;
    }

    /**
     * Loads one app icon off the UI thread. It holds only weak references to the view and the
     * activity, so a pending task does not keep a closed screen alive.
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<Activity> mActivity;
        private NotificationApp mNotificationApp;
        final String mPackageName;
        private boolean mIsGearApp = false;
        private int position;
        private int mUserId;

        /**
         * The position is stored but not read anywhere in the task.
         */
        public BitmapWorkerTask(Activity activity, ImageView imageView,String packageName, int userId, int position) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            mActivity = new WeakReference<Activity>(activity);
            mPackageName = packageName;
            mUserId = userId;
            this.position = position;
        }

        /**
         * This constructor is for Gear apps. It keeps the NotificationApp and sets mIsGearApp so
         * that doInBackground uses the NotiUtils overload that takes the app.
         */
        public BitmapWorkerTask(Activity activity, ImageView imageView,
                NotificationApp app, boolean isGear, int position) {
            this(activity, imageView, app.getPackageName(),app.getUserId(),position);
            mNotificationApp = app;
            mIsGearApp = isGear;
        }

        @Override
        // Load the app icon in background.
        protected Bitmap doInBackground(String... params) {
            final Activity currentActivity = mActivity.get();
            Log.i(TAG,"doInBackground activity alive " + (currentActivity != null));
            // Skips the load when the activity is gone or closing, so no icon is decoded for a
            // screen that is being torn down.
            if(currentActivity == null || currentActivity.isFinishing()){
                Log.i(TAG,"returning null as activity is not alive");
                return null;
            }
            Thread.currentThread().setName("AST:BitmapWorkerTask");
            Log.i(TAG, "doInBackground for Application " + mPackageName);
            Bitmap bmp = null;
            Bitmap temp;
            Activity activity = mActivity.get();
            if (activity != null) {
                if (mIsGearApp) {
                    temp = NotiUtils.getBitmapByPackageName(activity,mPackageName,mUserId,mNotificationApp);    
                } else {
                    temp = NotiUtils.getBitmapByPackageName(activity,mPackageName,mUserId);
                }
                // A failed load returns null, so onPostExecute neither caches nor shows anything
                // for this package.
                if(temp != null){
                   bmp = temp;
                } else{
                   Log.e(TAG, "Getting app icon failed. PackageName : "+mPackageName+"  UserId : " + mUserId);
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
           
            final Activity activity = mActivity.get();
            Log.i(TAG," onPostExecute activity alive " + (activity != null));
            // The key is built from the package name and user ID the task was created with. For
            // example, package "com.android.mms" and user 0 give "com.android.mms:0", the same key
            // that getView checks.
            String key = getCacheKey(mPackageName,mUserId);
            if (bitmap != null && activity != null && !activity.isFinishing()) {
               
                    // The bitmap is cached whenever the activity is still alive, even if the row
                    // has been rebound to another app. A later scroll back to that app then finds
                    // it in the cache.
                    memoryCache.put(key,bitmap);
               
                final ImageView imageView = imageViewReference.get();
                Log.i(TAG, "onPostExecute BitmapWorker");
                if (imageView != null ) {
                    // getView sets the image view tag to the task it starts, or to null when it
                    // rebinds the row. A recycled row therefore ignores a late result from a task
                    // it no longer owns.
                    if (imageView.getTag() == this) {
                        imageView.setImageBitmap(bitmap);
                    }
                }else {
                    Log.e(TAG, "onPostExecute BitmapWorker. imageView is null");
                } 
            }
        }
    }

    /**
     * On Samsung devices, reads the configured messaging package. A value other than the default
     * is used only if PackageManager finds it installed. Every other path, including any
     * exception, returns "com.android.mms".
     */
    public String getMessagePackageName() {
        if (CommonUtils.isSamsungDevice()) {
            try {
                Log.i(TAG, "getMessagePackageName");
                String appPackageName = FloatingFeatureFactory.get().getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME", "com.android.mms");
                if ("com.android.mms".equals(appPackageName)) {
                    Log.i(TAG, "getMessagePackageName M OS ");
                    return "com.android.mms";
                } else {
                    try {
                        Log.i(TAG, "getMessagePackageName N OS ");
                        mContext.getPackageManager().getPackageInfo(appPackageName, 0);
                        return appPackageName;
                    } catch (PackageManager.NameNotFoundException e) {
                        return "com.android.mms";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "com.android.mms";
            }
        } else {
            return "com.android.mms";
        }
    }
    
    /**
     * Follows the same rules as getMessagePackageName, with "com.android.calendar" as both the
     * default and the fallback.
     */
    public String getCalendarPackageName() {
        if (CommonUtils.isSamsungDevice()) {
            try {
                Log.i(TAG, "getCalendarPackageName");
                String appPackageName = FloatingFeatureFactory.get().getString("SEC_FLOATING_FEATURE_CALENDAR_CONFIG_PACKAGE_NAME", "com.android.calendar");
                if ("com.android.calendar".equals(appPackageName)) {
                    Log.i(TAG, "getCalendarPackageName 'M OS ");
                    return "com.android.calendar";
                } else {
                    try {
                        Log.i(TAG, "getCalendarPackageName N OS ");
                        mContext.getPackageManager().getPackageInfo(appPackageName, 0);
                        return appPackageName;
                    } catch (PackageManager.NameNotFoundException e) {
                        return "com.android.calendar";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "com.android.calendar";
            }
        } else {
            return "com.android.calendar";
        }
    }
    
    /**
     * A non-empty CSC replacement package takes precedence over the floating-feature value. Unlike
     * the message and calendar lookups, neither result is checked for installation.
     */
    public String getClockPackageName() {
        if (CommonUtils.isSamsungDevice()) {
            try {
                String appPackageName = FloatingFeatureFactory.get().getString("SEC_FLOATING_FEATURE_CLOCK_CONFIG_PACKAGE_NAME", "com.sec.android.app.clockpackage");
                String cscClockPackage = CscFeatureFactory.get().getString("CscFeature_Clock_ConfigReplacePackage", "");
                
                if ("".equals(cscClockPackage)) {
                    return appPackageName;   
                } else {
                    return cscClockPackage;  
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "com.sec.android.app.clockpackage";
            }
        } else {
            return "com.sec.android.app.clockpackage";
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        Log.e(TAG,"Method is empty. setEnabled : " + enabled);       
    }

    @Override
    public int getCount() {
        
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so IDs are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        int pixToDp =0;
        // A new row gets its holder once, with margins given in dp. For example, 72 dp at density
        // 3.0 becomes 216 px through setMargins. A recycled row reuses the holder stored in its
        // tag.
        if (convertView == null) {
            viewHolder =  new ViewHolder();
            convertView = mInflator.inflate(R.layout.notification_item_list, null);
            viewHolder.layout = convertView;
            viewHolder.appName = (TextView) convertView.findViewById(R.id.firstLine);
            viewHolder.appName.setSelected(true);
            viewHolder.selectApp = (CustomSwitch)convertView.findViewById(R.id.appSwitch);
            viewHolder.appImage = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.whitelist_divider =  convertView.findViewById(R.id.whitelist_divider);
            if(!mIsOOBE){
                setMargins(convertView.findViewById(R.id.list_divider), 72, 0, 10, 0);
                setMargins(viewHolder.selectApp, 0, 0, 16, 0);
            }else{
                setMargins(convertView.findViewById(R.id.list_divider), 24, 0, 24, 0);
            }
            pixToDp = calcMaxWidthForAppName();
            viewHolder.appName.setMaxWidth(pixToDp);
            convertView.setTag(viewHolder);
            // Only newly inflated holders are registered here, so each holder appears in the list
            // once.
            mRecycleHolderList.add(new WeakReference<INotificationListAdapter.ViewHolder>(viewHolder));
            
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
       }
       
        // A recycled row can still carry the previous app's state, so the subtext, the image tag
        // and the divider are reset before binding. Clearing the tag also makes any task still
        // running for the old app drop its result.
        convertView.findViewById(R.id.subtext).setVisibility(View.GONE);
        viewHolder.appImage.setTag(null);
        convertView.findViewById(R.id.list_divider).setVisibility(View.VISIBLE);
        // With defaultAppCount 5, the row at position 4 hides its bottom divider and the row at
        // position 5 shows the whitelist divider. This separates the default apps from the rest.
        if(position == (defaultAppCount - 1)){
            convertView.findViewById(R.id.list_divider).setVisibility(View.GONE);
        }
        if(position == defaultAppCount){
            PorterDuffColorFilter colorFilter= new PorterDuffColorFilter(Color.parseColor("#252525"), android.graphics.PorterDuff.Mode.MULTIPLY); 
            viewHolder.whitelist_divider.getBackground().setColorFilter(colorFilter);
            viewHolder.whitelist_divider.setVisibility(View.VISIBLE);
            if(!mIsOOBE){
                setMargins(viewHolder.whitelist_divider, 72, 0, 10, 0);
            }
        } else{
            viewHolder.whitelist_divider.setVisibility(View.GONE);
        }

        NotificationApp app = mAppList.get(position);               
        if(app != null){
            String packageName,appMapName;
            packageName = app.getPackageName();

            // Phone apps carry logical names such as "email", "messages" or "calendar", which are
            // mapped to a real package before the icon is loaded. Other names go through ICONS_MAP
            // and keep their own name when they are not in it.
            if(app.getMaxByte() != Integer.MAX_VALUE) { //phone app
                if("email".equals(packageName)){
                    // The installed email package depends on this check and on the SDK level. From
                    // M onward the provider package is used, and below M the ui package.
                    if(Utilities.isEmailPackageNameChanged(mActivity)){
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            appMapName = "com.samsung.android.email.provider";
                        }else{
                            appMapName = "com.samsung.android.email.ui";
                        }
                    }
                    else{
                        appMapName = "com.android.email";
                    } 
                }else if("messages".equals(packageName)){
                    appMapName = getMessagePackageName();
                }else if ("calendar".equals(packageName)){
                    appMapName = getCalendarPackageName();
                }else{
                    appMapName = ICONS_MAP.get(packageName);
                }

                final String finalPackageName;
                if (appMapName != null) {
                    finalPackageName = appMapName;
                } else {
                    finalPackageName = packageName;
                }

                final Integer preloadIconResourceId = preloadIconMap.get(finalPackageName);
                // "call" is resolved per user through NotificationIconUtil. "missedcall" and
                // "voicemail" use their bundled drawable directly.
                if (preloadIconResourceId != null && preloadIconResourceId > 0) {
                    if(finalPackageName.equals("call")) {
                        Drawable drawable = NotificationIconUtil.getCallAppIconDrawable(mContext,app.getUserId());
                        viewHolder.appImage.setImageDrawable(drawable);
                    } else {
                        Drawable drawable = mActivity.getResources().getDrawable(preloadIconResourceId);
                        viewHolder.appImage.setImageDrawable(drawable);
                    }
                    
                }
                else if(position < FIRST_PAGE_COUNT) {
                    Bitmap bmp = NotiUtils.getBitmapByPackageName(mActivity, finalPackageName,app.getUserId());
                    viewHolder.appImage.setImageBitmap(bmp);
                }else {
                    // For rows past the first page, a cache hit is shown at once. Otherwise a task
                    // is tagged onto the image view and started. On HONEYCOMB and later it runs on
                    // the adapter's pool, where a full queue makes this call wait for room.
                    String cacheKey = getCacheKey(finalPackageName,app.getUserId());
                    if(memoryCache != null && memoryCache.containsKey(cacheKey)){
                        if(memoryCache.get(cacheKey) != null){
                            Log.i(TAG,"Loading image from cache "+ cacheKey);
                            viewHolder.appImage.setImageBitmap(memoryCache.get(cacheKey));
                        }
                    } else {
                        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(
                                mActivity, viewHolder.appImage,finalPackageName,app.getUserId(),position);
                        viewHolder.appImage.setTag(bitmapWorkerTask);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            bitmapWorkerTask.executeOnExecutor(blockingThreadPoolExecutor);
                        } else {
                            bitmapWorkerTask.execute();
                        }
                    }
                }
            }else{//gear app
                Log.i(TAG, "[wapps] *** set icon for GearApp "
                                + app.getLabel() + " with "
                                + app.getGearIconImageFileName());
                // Gear app icons follow the same first-page rule, but later rows always start a
                // task without checking the cache first.
                if(position < FIRST_PAGE_COUNT){
                	Bitmap bmp = NotiUtils.getBitmapByPackageName(mActivity, packageName,app.getUserId(), app);
                    viewHolder.appImage.setImageBitmap(bmp);
                }else{
                    BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(
                            mActivity, viewHolder.appImage,app, true, position);
                    viewHolder.appImage.setTag(bitmapWorkerTask);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        bitmapWorkerTask.executeOnExecutor(blockingThreadPoolExecutor);
                    } else { 
                    	bitmapWorkerTask.execute();
                    }
                }
            }

            // Returns false, so the switch still handles the touch itself. The flag only marks
            // that the next check change came from a finger being lifted.
            viewHolder.selectApp.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View navigatorView, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        isUserClicked = true;
                    }
                    return false;
                }
            });
            viewHolder.appName.setText(app.getLabel());
            // Clears the previous row's listener before setting the model's mark. Otherwise
            // rebinding a recycled row would fire a listener that captured a different position.
            viewHolder.selectApp.setOnCheckedChangeListener(null);
            viewHolder.selectApp.setChecked(app.getMark());
            final ViewHolder holder = viewHolder;
            viewHolder.selectApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.i(TAG,"onCheckedChanged isUserClicked "+isUserClicked+" isChecked "+isChecked);
                    // Check changes caused by the user go to updateAppStatus. Any other change is
                    // reverted, so the switch keeps showing the stored mark.
                    if(isUserClicked){
                        updateAppStatus(position,(CustomSwitch) buttonView);
                    } else {
                        holder.selectApp.setChecked(!isChecked);
                    }
                }
            });
            //gear app
            if(app.getMaxByte() == Integer.MAX_VALUE) {
                convertView.findViewById(R.id.subtext).setVisibility(View.VISIBLE);
            }
            
        }
        return convertView;
    }
    
    @Override
    public int getMarkCount(){
        int count = 0;
        for(int i = 0; i< getCount(); i++){
            if(mAppList.get(i).getMark()){
                count++;
            }
        }
        return count;
    }

    @Override
    public void destroyAdapter() {
        // Nulls the activity, the inflater and the listener first. Any later getView or
        // updateAppStatus call would then fail, so this must be the final call on the adapter.
        Log.i(TAG,"destroyAdapter mActivity.isFinishing() "+ mActivity.isFinishing());
        mActivity = null;
        mInflator = null;
        selectListener =null;
        // Holders whose views have already been collected are skipped. The rest lose their click
        // listeners and images so that the views no longer point back into the adapter.
        for (WeakReference<ViewHolder> weakRef : mRecycleHolderList ) {
            ViewHolder holder = weakRef.get();
            if(holder != null){
               
                holder.layout.setOnClickListener(null);
                holder.layout = null;
                final Drawable oldDrawable = holder.appImage.getDrawable();
                if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
                    final Bitmap bitmap = ((BitmapDrawable) oldDrawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // the bitmap is not recycled here
                    }
                }
                holder.appImage.setImageBitmap(null);
                RecycleUtils.recursiveRecycle(holder.appImage);
                holder.appImage = null;
                holder.appName = null;
                holder.selectApp.setOnClickListener(null);
                holder.selectApp = null;
            }
        }
        
        mRecycleHolderList = null;

        // shutdownNow interrupts running icon tasks and drops queued ones. Nulling the field lets
        // repeated destroy calls skip this step.
        if(blockingThreadPoolExecutor !=null){
            Log.i(TAG," destroyAdapter shutdownNow");
            blockingThreadPoolExecutor.shutdownNow();
            blockingThreadPoolExecutor = null;
        }

        // Clears the cache returned by NotificationListMemoryCache.getMemoryCache, so the next
        // adapter starts with no cached icons.
        if(memoryCache != null){
            memoryCache.clear();
        }
    }

    @Override
    public void checkItem(int position) {
        try{
            Log.i(TAG, "checkItem position =" + position);
            mAppList.get(position).setMark(!isChecked(position));
            if(selectListener != null){
                selectListener.setMarkedApp(position);
            }
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
    
    @Override
    public boolean isChecked(int i){
        boolean isChecked;
        try{
            isChecked = mAppList.get(i).getMark();
        }catch(ArrayIndexOutOfBoundsException e){
            Log.i(TAG,"Array out of index");
            isChecked = false;
        }
        return isChecked;
    }
    
    /**
     * Rounds to the nearest pixel. For example, 114 dp at density 2.0 gives 228.5, which becomes
     * 228.
     */
    private int convertDipToPixels(float dipValue) {
        Resources resources = mActivity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dipValue * metrics.density + 0.5f);
    }

    /**
     * The label may use the screen width minus 114 dp, the room kept for the icon and the switch.
     * A 1080 px screen at density 3.0 gives 1080 − 342 = 738 px.
     */
    protected int calcMaxWidthForAppName(){
        DisplayMetrics dm = mActivity.getApplicationContext().getResources().getDisplayMetrics();
        int windowWidth = dm.widthPixels;
        int hintWidht = convertDipToPixels(114.0f);

        return  windowWidth - hintWidht;
    }
    private void setMargins (View v, int l, int t, int r, int b) {
        // Margins are applied only when the view's layout params support them. Values are in dp
        // and are truncated, not rounded, after scaling.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            float scale = mContext.getResources().getDisplayMetrics().density;
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins((int)(l*scale),(int)(t*scale),(int)(r*scale),(int)(b*scale));
        }
    }
    
    /**
     * Resets the click flag first, so each tap is handled once. Nothing happens while the
     * select-all switch is active. Otherwise the static flags tell NotificationManageActivity that
     * the list changed.
     */
    public void updateAppStatus(int position, CustomSwitch buttonView){
        isUserClicked = false;
        try{
            if (!HMSecondFragmentActivity.isSelectAllNotificationSwitchClicked) {
               NotificationManageActivity.isSingleAppClicked = true;
               NotificationManageActivity.isAppListChanged = true;
               Log.i(TAG, "updateAppStatus checkchanged position =" + position+" mAppList.get(position).getMark():"+mAppList.get(position).getMark());
                Log.i(TAG, "updateAppStatus  checkchanged package =" + mAppList.get(position).getPackageName());
                
                NotificationApp app = mAppList.get(position);
                // Turning on "messages" may need a dialog first. The switch is turned back off
                // and, when a listener exists, the dialog is shown and the change stops here,
                // leaving the mark false.
                if(app.getPackageName().equals("messages") && !app.getMark()){
                    Log.i(TAG,"check message item");
                    if(NotificationUtil.doNeedMsgDialog(mActivity)){
                        if(buttonView != null){
                            if(buttonView.isChecked()){
                                buttonView.setChecked(false);
                            }
                        }
                        if(  selectListener != null){
                            selectListener.showDailog(mActivity,"messages");
                            return;
                        }
                    }
                }else if(app.getPackageName().equals("email") && !app.getMark()){
                    Log.i(TAG,"check email item");
                    int noneSelectCount = Utilities.getEmailNonSelectCount(mActivity);
                    if(noneSelectCount > 0){
                        if(  selectListener != null){
                                selectListener.showDailog(mActivity,"email",noneSelectCount);
                            if(buttonView != null){
                                if(buttonView.isChecked()){
                                    buttonView.setChecked(false);
                                }
                            }
                        }
                    }
                }
                
                // If the switch already matches the model, there is no change to save. This also
                // ends the email dialog path above.
                if(buttonView.isChecked() == mAppList.get(position).getMark()){
                    return;
                }
                // The mark is flipped from the model's value, not taken from the switch, and the
                // switch is then set to match. The second argument to saveState is this new mark.
                app.setMark(!mAppList.get(position).getMark());
                buttonView.setChecked(app.getMark());
                if(  selectListener != null){
                    selectListener.setMarkedApp(position);
                }
                
                saveState(app.getAppId(), app.getMark(), 1);
                notifyDataSetChanged();
                
                Log.i(TAG,"[NOTI_GEAR] selectedapp maxbyte : "+app.getMaxByte());
                // Gear apps also tell the rest of the system through a broadcast: UNBLOCKED when
                // the app is now marked, BLOCKED when it is unmarked. Each carries the package and
                // label.
                if (app.getMaxByte() == Integer.MAX_VALUE) {
                    Intent i;

                    if (app.getMark()) {
                        i = new Intent("android.intent.action.GEAR_APP_UNBLOCKED_FROM_GM");
                    } else {
                        i = new Intent("android.intent.action.GEAR_APP_BLOCKED_FROM_GM");
                    }
                    Log.i(TAG,"[NOTI_GEAR] send intent....");
                    i.putExtra("package_name", app.getPackageName());
                    i.putExtra("application_name", app.getLabel());
                    BroadcastHelper.sendBroadcast(mActivity.getApplicationContext(), i);
                }
                TipsSetting.setFlag(mContext, false, 3);
                // Only turning an app on adds one to the app-rating counter.
                if(buttonView.isChecked()){
                    AppRatingSettings.addCount(mActivity, 1, false);
                }
            }
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the app ID and the selection to the host manager for the current device. The callers
     * here always pass 1 as the last argument.
     */
    private void saveState(int arg, boolean isSeleted,int position) {
        mNSHostManagerInterface.updateAppList(
                HostManagerUtils.getCurrentDeviceID(mContext),
                arg, isSeleted, position);
        
    }

    /**
     * Joins the package name and the user ID with a colon, so the same package for two users gets
     * two separate cache entries.
     */
    private String getCacheKey(String mPackageName, int mUserId) {
        return mPackageName+":"+mUserId;
    }
}
