/*
 * Describes a plugin that lives in another installed package by its package name, class name and
 * resource ids, and resolves those ids against that package at runtime. The ids come from the
 * constructor and may be overridden by parseMetaData. The same fields cross processes through
 * writeToParcel and the Parcel constructor, which must handle them in the same order. The load
 * helpers fetch the target package's Resources through PackageManager and turn lookup failures
 * into null or 0. getDetailList builds preview entries from a nested array resource, and
 * createInstance loads the target class through the target package's context.
 */
package com.pelvenix.internal.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.pelvenix.common.plugin.IPluginBase;
import com.pelvenix.common.plugin.IPluginDetail;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * PluginTarget base class.
 */
@SuppressWarnings("restriction")
public abstract class PluginBase implements IPluginBase {
    
    /**
     * Log tag shared by every error message in this class and its subclasses.
     */
    protected static final String TAG = "Jzs.Plugin";
    
    protected static final boolean DEBUG = false;
    
    private final String mTargetPkgName;
    
    private final String mTargetClass;
    
    private int mTitleResId;
    
    private int mPreviewResId;
    
    private int mDescriptionRes;
    
    /**
     * Id of an array resource in the target package whose items point to an icon array, a title
     * array and a description array; 0 means none, and getDetailList then falls back to the single
     * preview.
     */
    private int mDetailResourceId;
    
    /**
     * Only parseMetaData or the Parcel constructor set this; both public constructors leave it 0.
     */
    private int mPrivateExtResId;
    
    /**
     * Only parseMetaData or the Parcel constructor change this; both public constructors leave it
     * false.
     */
    private boolean mIsNeedLauncheRemote;

    public PluginBase(String pkg, String clz, int title, int logo, int descri) {
        // Delegates with 0 for the detail resource, so getDetailList uses only the preview unless
        // meta data supplies one.
        this(pkg, clz, title, logo, descri, 0);
    }

    public PluginBase(String pkg, String clz, int title, int logo, int descri, int extResId) {
        mTargetPkgName = pkg;
        mTargetClass = clz;
        mTitleResId = title;
        mPreviewResId = logo;
        mDescriptionRes = descri;
        mDetailResourceId = extResId;
        mIsNeedLauncheRemote = false;
    }
    
    /**
     * Parse plugin target meta data.
     * @param meta
     */
    protected void parseMetaData(Bundle meta){
        
        if(null == meta) return;
        
        // Bundle.getInt returns 0 for a missing key, so any non-null bundle overwrites the detail
        // id passed to the constructor, and clears it when the key is absent.
        mDetailResourceId = meta.getInt("com.pelvenix.plugin.meta.PLUGIN_DETAIL_RESOURCE_META_KEY");
        mPrivateExtResId = meta.getInt("com.pelvenix.plugin.meta.PLUGIN_META_PRIVATE_DATA_KEY");
        mIsNeedLauncheRemote = meta.getBoolean("com.pelvenix.plugin.meta.META_PLUGIN_LAUNCHE_REMOTE_KEY", false);
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; subclasses read their own
     * fields after this call, so both sides must change together.
     */
    protected PluginBase(Parcel in) {
        mTargetPkgName = in.readString();
        mTargetClass = in.readString();
        
        mTitleResId = in.readInt();
        mPreviewResId = in.readInt();
        mDescriptionRes = in.readInt();
        mDetailResourceId = in.readInt();
        mPrivateExtResId = in.readInt();
        // The flag is stored as an int, 1 or 0, because writeToParcel writes it with writeInt.
        mIsNeedLauncheRemote = in.readInt() > 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTargetPkgName);
        dest.writeString(mTargetClass);
        
        dest.writeInt(mTitleResId);
        dest.writeInt(mPreviewResId);
        dest.writeInt(mDescriptionRes);
        dest.writeInt(mDetailResourceId);
        dest.writeInt(mPrivateExtResId);
        if(mIsNeedLauncheRemote){
            dest.writeInt(1);
        }else{
            dest.writeInt(0);
        }
    }
    
    /**
     * PRIVATE
     * @return int to identify system preset.
     */
    public int getPrivateExtenalInfoResourceId(){
        return mPrivateExtResId;
    }
    
    /**
     * Returns whether the plugin needs to launch its associated remote package. 
     * @return true: if current plugin need launche remote package.
     *          false: plugin did not need launche remote package.
     */
    public boolean isNeedLauncheThePlugin() {
        return mIsNeedLauncheRemote;
    }
    
    /**
     * @return target apk's package name.
     */
    public String getTargetPackageName(){
        return mTargetPkgName;
    }
    
    /**@return target plugin's class full name.*/
    public String getTargetClass(){
        return mTargetClass;
    }
    
    /**
     * Get detail resource res id, the value in remote resource file, format is below.
     * <array name = "jzs_emoj_detail_resource_test">
       <item>@drawable/emoji_0</item>
       <item>@array/emoji_detail_titles</item>
       <item>@array/emoji_detail_descris</item>
       </array>
     * @return
     */
    public int getDetailResourceId(){
        return mDetailResourceId;
    }
    
    public int getDescriptionResource(){
        return mDescriptionRes;
    }
    
    public CharSequence loadDescription(PackageManager pm){
        return loadText(pm, getDescriptionResource());
    }
    
    public int getTitleResource(){
        return mTitleResId;
    }
    
    public CharSequence loadTitle(PackageManager pm){
        return loadText(pm, getTitleResource());
    }
    
    public int getPreviewResource(){
        return mPreviewResId;
    }
    
    /**
     * Returns one detail for each non-zero icon in the nested arrays, or else a single detail
     * built from the preview, title and description; the list is never null but is empty when
     * neither source yields anything.
     */
    public List<IPluginDetail> getDetailList(PackageManager pm){
        List<IPluginDetail> list = new ArrayList<IPluginDetail>();
        
        // The Resources are fetched once here and reused for every nested array lookup below.
        Resources res = getResources(pm);
        
        if(0 < getDetailResourceId() && null != res){
            
            int[] iconArray = null;
            String[] titleArray = null;
            String[] descriArray = null;
            
            int iconSize = 0, titleSize = 0, descriSize = 0;
            
            int[] resultArray = loadResourceIdArray(res, getDetailResourceId());
            
            if(resultArray != null){
                
                // The first item must reference an array of drawables; without it no entries come
                // from the detail resource, and any titles and descriptions are ignored.
                iconArray = loadResourceIdArray(res, resultArray[0]);
                if(iconArray != null){
                    iconSize = iconArray.length;
                    if (resultArray.length > 1) {

                        titleArray = loadStringArray(res, resultArray[1]);

                        if (titleArray != null) {
                            titleSize = titleArray.length;
                        }

                        if (resultArray.length > 2) {
                            descriArray = loadStringArray(res, resultArray[2]);

                            if (descriArray != null) {
                                descriSize = descriArray.length;
                            }
                        }
                    }

                    String title, descri;
                    // The icon count drives the loop, so shorter title or description arrays leave
                    // later entries with null text: three icons, two titles and no description
                    // array give three details, the third with a null title and all with null
                    // descriptions.
                    for (int i = 0; i < iconSize; i++) {

                        title = null;
                        descri = null;

                        if (i < titleSize) {
                            title = titleArray[i];
                        }

                        if (i < descriSize) {
                            descri = descriArray[i];
                        }

                        // Items that are not resource references come back as 0 from
                        // loadResourceIdArray and are skipped, so the list can be shorter than the
                        // icon array.
                        if (iconArray[i] > 0) {
                            list.add(new PluginDetail(iconArray[i], getTargetPackageName(), title, descri));
                        }
                    }
                }
            }
        }
        
        // Fallback taken when the detail id is 0, the arrays cannot be read, or no icon is usable;
        // with a preview id of 0 the list stays empty.
        if(list.size() <= 0 && 0 < getPreviewResource()){
            CharSequence title = loadTitle(pm), descri = loadDescription(pm);
            list.add(new PluginDetail(getPreviewResource(), getTargetPackageName(), 
                    title != null ? title.toString() : null, descri != null ? descri.toString() : null));
        }
        
        return list;
    }
    
    public Drawable loadPreview(PackageManager pm){
        return loadDrawable(pm, getPreviewResource());
    }
    
    /**
     * Returns null instead of throwing when the target package is not installed.
     */
    public ApplicationInfo getApplicationInfo(PackageManager pm) {
        ApplicationInfo app = null;
        
        try {
            app = pm.getApplicationInfo(getTargetPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
        }
        
        return app;
    }
    
    /**
     * Parse context's ClassLoader.
     * @param context
     * @return
     */
    protected ClassLoader getTargetClassLoader(Context context){
        // createInstance passes the target package context here, so by default classes resolve
        // through that package's code; subclasses may override this to supply another loader.
        return context.getClassLoader();
    }
    
    public Drawable loadDrawable(PackageManager pm, int resid){
        return loadDrawable(pm, resid, null);
    }
    
    public Drawable loadDrawable(PackageManager pm, int resid, ApplicationInfo info){
        // An id of 0 is never looked up and gives null; a null ApplicationInfo leaves
        // PackageManager to resolve the target package itself.
        if(pm == null || resid == 0) return null;
        return pm.getDrawable(getTargetPackageName(), resid, info);
    }
    
    public Drawable loadDrawable(Resources res, int resid){
        
        if(res == null || resid == 0) return null;
        
        // Unlike the PackageManager overloads, this one catches a missing resource, logs its id in
        // hex and returns null.
        try{
            return res.getDrawable(resid);
        }catch(Resources.NotFoundException ex){
            Log.e(TAG, "loadDrawable() get value " + Integer.toHexString(resid) + " fail " + ex.toString());
        }
        
        return null;
    }
    
    public CharSequence loadText(PackageManager pm, int resid){
        return loadText(pm, resid, null);
    }
    
    public CharSequence loadText(PackageManager pm, int resid, ApplicationInfo info){
        if(pm == null || resid == 0) return null;
        return pm.getText(getTargetPackageName(), resid, info);
    }
    
    public CharSequence loadText(Resources res, int resid){
        if(res == null || resid == 0) return null;
        
        try{
            return res.getText(resid);
        }catch(Resources.NotFoundException ex){
            Log.e(TAG, "loadText() get value " + Integer.toHexString(resid) + " fail " + ex.toString());
        }
        
        return null;
    }
    
    /**
     * Every call asks PackageManager again, so each PackageManager-based loader below repeats the
     * lookup; a missing package is logged and gives null.
     */
    public Resources getResources(PackageManager pm) {
        
        if(pm == null) return null;
        
        try {
            // get remote resource from package name 
            return pm.getResourcesForApplication(getTargetPackageName());
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "loadInteger() get resource fail " + ex.toString());
        }
        
        return null;
    }
    
    public int loadColor(PackageManager pm, int resid){
        if(pm == null || resid == 0) return 0;
        return loadColor(getResources(pm), resid);
    }
    
    /**
     * Returns 0 both for a missing resource and for a colour whose stored value is 0, so callers
     * cannot tell the two apart.
     */
    public int loadColor(Resources res, int resid){
        if(res == null || resid == 0) return 0;
        
        try{
            return res.getColor(resid);
        }catch(Resources.NotFoundException ex){
            Log.e(TAG, "loadColor() get value " + Integer.toHexString(resid) + " fail " + ex.toString());
        }
        return 0;
    }
    
    public int loadInteger(PackageManager pm, int resid){
        if(pm == null || resid == 0) return 0;
        return loadInteger(getResources(pm), resid);
    }
    
    /**
     * As with loadColor, 0 signals both a failed lookup and a stored 0.
     */
    public int loadInteger(Resources res, int resid){
        if(res == null || resid == 0) return 0;
        
        try{
            return res.getInteger(resid);
        }catch(Resources.NotFoundException ex){
            Log.e(TAG, "loadInteger() get value " + Integer.toHexString(resid) + " fail " + ex.toString());
        }
        return 0;
    }
    
    /**
     * The PackageManager overloads of the array loaders resolve the target Resources on each call
     * and return null when the package or the resource is missing.
     */
    public int[] loadIntegerArray(PackageManager pm, int resid){
        if(pm == null || resid == 0) return null;
        return loadIntegerArray(getResources(pm), resid);
    }
    
    public int[] loadIntegerArray(Resources res, int resid){
        if(res == null || resid == 0) return null;
        
        try{
            return res.getIntArray(resid);
        }catch(Resources.NotFoundException ex){
            Log.e(TAG, "loadIntegerArray() get value " + Integer.toHexString(resid) + " fail " + ex.toString());
        }
        return null;
    }
    
    public int[] loadResourceIdArray(PackageManager pm, int resid){
        if(pm == null || resid == 0) return null;
        return loadResourceIdArray(getResources(pm), resid);
    }
    
    public int[] loadResourceIdArray(Resources res, int resid){
        if(res == null || resid == 0) return null;
        
        try{
            TypedArray array = res.obtainTypedArray(resid);
            
            if(array == null) return null;
            
            int n = array.length();
            int[] ids = new int[n];
            
            for (int i = 0; i < n; i++) {
                // Each item is read as a resource reference; an item that holds a plain value
                // instead yields the default 0.
                ids[i] = array.getResourceId(i, 0);
            }
            
            // The ids are copied out before recycling because the TypedArray must not be read
            // after it is returned to the framework.
            array.recycle();//Recycle typed array
            
            return ids;
        }catch(Resources.NotFoundException ex){
            Log.e(TAG, "loadResourceIdArray() get value " + Integer.toHexString(resid) + " fail " + ex.toString());
        }
        return null;
    }
    
    public String[] loadStringArray(PackageManager pm, int resid) {
        if(pm == null || resid == 0) return null;
        return loadStringArray(getResources(pm), resid);
    }
    
    public String[] loadStringArray(Resources res, int resid){
        if(res == null || resid == 0) return null;
        
        try{
            return res.getStringArray(resid);
        }catch(Resources.NotFoundException ex){
            Log.e(TAG, "loadStringArray() get value " + Integer.toHexString(resid) + " fail " + ex.toString());
        }
        return null;
    }
    
    /**
     * @param context
     * @return
     */
    public Context getTargetContext(Context context){
        
        if(context == null) return null;
            
        // CONTEXT_INCLUDE_CODE makes the target package's classes loadable through the returned
        // context's class loader, which createInstance relies on; a missing package is logged and
        // gives null.
        try {
            // get target package context from package name
            return context.createPackageContext(getTargetPackageName(), 
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package name " + getTargetPackageName() + " not found");
        }
        
        return null;
    }
    
    /**
     * Create plugin's remote instance.
     * @param context
     * @return valid instance if creation succeeds.
     */
    @SuppressWarnings("unchecked")
    public <T> T createInstance(Context context){
        // Returns null when the target package or class cannot be found or instantiated; the cast
        // to T is unchecked, so a wrong type shows up as a ClassCastException where the caller
        // assigns the result.
        Context ctx = getTargetContext(context); 
        
        if(ctx == null) return null;
        
        try{
            // Passing true runs the class's static initializers while it loads.
            Class<?> clazz = Class.forName(getTargetClass(), true, getTargetClassLoader(ctx));
            
            // When the subclass asks for a Context constructor, the target package context is
            // passed, not the caller's.
            if(isNeedParameterContext()){
                //Construct with a Context parameter.
                try {
                    Constructor<?> cst = clazz.getConstructor(Context.class);
                    return (T) cst.newInstance(ctx);
                } catch (NoSuchMethodException ex) {
                    Log.e(TAG, "NoSuchMethodException " + ex.toString());
                } catch (InvocationTargetException ex) {
                    Log.e(TAG, "InvocationTargetException " + ex.toString());
                }
            }
            // Also reached when the Context constructor is missing or throws, so construction then
            // falls back to the public no-argument constructor.
            return (T) clazz.newInstance();
            
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "ClassNotFoundException " + ex.toString());
        } catch (IllegalAccessException ex) {
            Log.e(TAG, "IllegalAccessException " + ex.toString());
        } catch (InstantiationException ex) {
            Log.e(TAG, "InstantiationException " + ex.toString());
        }
        
        return null;
    }

    @Override
    public String toString() {
        // Resource ids are printed in hex, the same form the load helpers use when they log a
        // failed id.
        return getKey() + ", title:0x" + Integer.toHexString(getTitleResource())
                + ", preview:0x" + Integer.toHexString(getPreviewResource())
                + ", description:0x" + Integer.toHexString(getDescriptionResource())
                + ", type:" + getType()
                + ", Detail:0x" + Integer.toHexString(getDetailResourceId());
    }
    
    /**@return target apk's key.*/
    public abstract String getKey();
    
    /**@return target apk type.*/
    public abstract int getType();
    
    /**
     * Need parameter Context on constructor function.
     * @return
     */
    protected abstract boolean isNeedParameterContext();

}
