/*
 * Chooses an ARM ABI from the platform API level and NEON support, then loads native libraries for
 * it. Three libraries are loaded by name through System.loadLibrary, and the pjsip library is
 * copied from the installed APK's lib/<abi>/ entry into the app data directory and loaded by path.
 * The v7 attempt falls back to armeabi when the pjsip step throws. sContext keeps the context
 * given to loadLibraries for getApplicationContext, but the extraction step reads its context from
 * VippieApplication.getContext().
 */
package com.jalvatra.jni;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalvatra.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unique.packagename.VippieApplication;
import unique.packagename.util.VersionManager;

public class NativeLibrariesLoader {
	
	private static final String ARM_v7_ABI = "armeabi-v7a";
	private static final String ARM_5TE_ABI = "armeabi";
	private static final String STL_LIB_NAME = "stlport_shared";
	private static final String WEBRTC_LIB_NAME = "webrtc_shared";
	private static final String PJSIP_LIB_NAME = "libpjsip.so";
	
	static Context sContext;
	
	public static void loadLibraries(Context c) {
		sContext = c;
		
		Log.d("NativeLibrariesLoader: loadLibraries()");
		
		if (VersionManager.getApiLevel() < 9 
				|| !VersionManager.getCpuInfo().neon) {
			loadSharedLibraries(ARM_5TE_ABI);
			Log.d("NativeLibrariesLoader: API level < 9 or NEON not supported! arm-v5te libraries loaded");
		}
		else {
			// The catch only receives the RuntimeException that loadSharedLibrary throws for
			// armeabi-v7a; failures of the three named libraries are logged and swallowed inside
			// loadSharedLibraries.
			try {
				loadSharedLibraries(ARM_v7_ABI);
				Log.d("NativeLibrariesLoader: arm-v7a libraries loaded, NEON supported.");
			}
			catch (Exception e) {
				Log.d("NativeLibrariesLoader: arm-v7a library was unable to load. Forced loading arm-v5te libraries");
				loadSharedLibraries(ARM_5TE_ABI);
			}
		}
	}
	
	static void loadSharedLibraries(String platformName) {
		try {
			System.loadLibrary(STL_LIB_NAME);
			System.loadLibrary("jni_helpers");
			System.loadLibrary(WEBRTC_LIB_NAME);
		} catch (UnsatisfiedLinkError e) {
			// Where the libraries are not packaged the app goes on without them.
			Log.w("NativeLibrariesLoader: native libraries not loaded: " + e.getMessage());
			return;
		}
		// Reached only when all three named loads succeeded.
		loadSharedLibrary(PJSIP_LIB_NAME, platformName);
	}
	
	public static Object getApplicationContext() {
		return sContext;
	}
	
	/**
	 * Extracts the given library for the given ABI from the application
	 * package into the data directory and loads it from there.
	 */
	public static void loadSharedLibrary(String libName, String abi) {
		try {
            Context context = VippieApplication.getContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String fullLibName = pi.applicationInfo.dataDir + "/" + libName;

    		ZipFile zipfile;
    		try {
    			zipfile = new ZipFile(pi.applicationInfo.sourceDir);
    		}
    		catch (Exception e) {
    			// Failing to open the APK returns without throwing, even for armeabi-v7a, so
    			// loadLibraries then does no fallback.
    			Log.e(e);
    			return;
    		}
            // For abi "armeabi" this looks up "lib/armeabi/libpjsip.so".
            ZipEntry ze = zipfile.getEntry("lib/" + abi + "/" + libName);
            InputStream stream = zipfile.getInputStream(ze);

            OutputStream out = new FileOutputStream(fullLibName);
            byte[] buf = new byte[8092];
            int n;
            // Copies until read returns 0 or -1.
            while( (n = stream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
            out.close();
            stream.close();
            
            zipfile.close();

            System.load(fullLibName);
        }catch(Exception e) {
        	Log.e(e);
        	// Only armeabi-v7a failures propagate, which drives the fallback in loadLibraries;
        	// armeabi failures are just logged.
        	if (ARM_v7_ABI.equals(abi)) {
        		throw new RuntimeException(e);
        	}
        }
	}

}
