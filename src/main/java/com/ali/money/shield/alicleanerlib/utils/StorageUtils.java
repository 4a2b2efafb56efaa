/*
 * Reads storage volumes through StorageManager methods looked up by reflection and wraps each
 * usable one in a StorageInfo. getVolumeInfoList asks for the raw volume objects and passes each
 * to getVolumeInfo, which keeps only existing directories in a mounted or read-only-mounted state
 * and records whether they are removable. Every reflective failure is caught and printed, so
 * callers see null or an empty list instead of an exception.
 */
package com.ali.money.shield.alicleanerlib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

	
	//获取所有存储路径，包括ext和emulated 
    public static String[] getVolumePaths(Context context) {
		String[] strs = null;
		try {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			// The method is looked up by name at runtime; if it is absent, the catch blocks leave
			// strs null and the method returns null.
			Method method = sm.getClass().getMethod("getVolumePaths");
			method.setAccessible(true);
			strs = (String[]) method.invoke(sm);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e){
		    e.printStackTrace();
		}
		
		return strs;
	}
    
    /**
     * Returns mounted volumes only; if the lookup or call fails partway, it returns whatever was
     * collected before the failure, possibly empty.
     */
    public static List<StorageInfo> getVolumeInfoList(Context context) {
		ArrayList<StorageInfo> result = new ArrayList<StorageInfo>();
		try {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);  
			Method getVolumeList = sm.getClass().getMethod("getVolumeList"); // 取存储卷列表
			Method getVolumeStateMethod = sm.getClass().getMethod("getVolumeState", String.class); // 取存储卷的状态
			getVolumeList.setAccessible(true);
			getVolumeStateMethod.setAccessible(true);
			
			Object[] volumes = (Object[]) getVolumeList.invoke(sm);
			// A null volume array is skipped, giving an empty list.
			if (volumes != null) {
				for (int i = 0; i < volumes.length; i++) { 
					// Volumes that are missing, not directories, not mounted or fail reflection
					// come back null and are dropped.
					StorageInfo volumeInfo = getVolumeInfo(context, volumes[i]);
					if (volumeInfo != null) {
						result.add(volumeInfo);
					}
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		// Shrinks the backing array to the number of volumes actually kept.
		result.trimToSize();
		
		return result;
	}
    
    /**
     * Builds a StorageInfo for one raw volume object, returning null unless its path is an
     * existing directory whose state counts as mounted.
     */
    public static StorageInfo getVolumeInfo(Context context, Object volume) {
		try {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumeStateMethod = sm.getClass().getMethod("getVolumeState", String.class);
			getVolumeStateMethod.setAccessible(true);
			
			// The path comes from the volume's own getPath, and that string is also the key passed
			// to getVolumeState.
			String path = (String) volume.getClass().getMethod("getPath").invoke(volume);
			File file = new File(path);
			if (!file.exists() || !file.isDirectory()) {
				return null;
			}

			StorageInfo volumeInfo = new StorageInfo(file);
			volumeInfo.setState((String) getVolumeStateMethod.invoke(sm, path));
			
			// A volume that exists but is unmounted, e.g. in MEDIA_REMOVED state, falls through to
			// the final return null.
			if (volumeInfo.isMounted())	{
				Method isRemovableMethod = volume.getClass().getMethod("isRemovable");
				isRemovableMethod.setAccessible(true);
				volumeInfo.setRemovable((Boolean) isRemovableMethod.invoke(volume));
				return volumeInfo;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

    /**
     * Equality and hashing use only the path, so two records for the same directory match whatever
     * their state or removable flag.
     */
    public static class StorageInfo {
		private final File path;

		/**
		 * Never set anywhere in this class, so it stays false and only shows up in toString.
		 */
		@SuppressWarnings("unused")
		private boolean primary;

		private boolean removable;

		private String state;
		

		public StorageInfo(File path) {
			this.path = path;
		}

		@Override
		public boolean equals(Object obj) {
			if ((obj instanceof StorageInfo) && (path != null)) {
				return path.equals(((StorageInfo) obj).path);
			}
			return false;

		}

		public String getPath()	{
			return path.toString();
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		/**
		 * Both writable and read-only mounts count; any other state, including null, is unmounted.
		 */
		public boolean isMounted()	{
			return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);					
		}

		public boolean isRemovable() {
			return removable;
		}

		public void setRemovable(boolean removable) {
			this.removable = removable;
		}

		@Override
		public int hashCode() {
			return path.hashCode();
		}
		
		@Override
	    public String toString() {
	        return "StorageInfo [ mPath=" + path + " mPrimary=" + primary
	                + " mRemovable=" + removable + " mState=" + state + "]";
	    }
	}
}
