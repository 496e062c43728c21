package no.calnenix.leafmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.query.Query;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Appends log lines sent with LOG_EVENT to a text file on Google Drive, connecting and
 * disconnecting for every line.
 */
public class GoogleDriveService extends IntentService {

	private com.google.android.gms.common.api.e mGac;

	App app = null;
	
	public GoogleDriveService() {
		super("GoogleDriveService");
		// getApplication() in the constructor runs before the service is attached, so
		// onHandleIntent fetches it again when the field is still null.
		app = (App) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Passes startId in place of flags to the base class.
		super.onStartCommand(intent, startId, startId);
		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (app == null)
			app = (App) getApplication();

		handleLogIntent(intent);
		
	    if (intent != null)
	    	LMBroadcastReceiver.a(intent);

	}

	
	private void handleLogIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			
	        if (action != null) {
	            if (action.contentEquals("no.calnenix.leafmanager.LOG_EVENT")) {
	                String logLine = intent.getStringExtra("no.calnenix.leafmanager.LogLine");
	                if (logLine != null)
	                	logLine(logLine);
	            } 
	        }
		}
	}
	
	
	/**
	 * Blocks the worker thread until one of the callbacks counts the latch down. An interrupt
	 * gives false.
	 */
	private boolean connectDrive(Context context) {
	   mGac = new com.google.android.gms.common.api.k(context)
	        .a(com.google.android.gms.drive.a.c)
	        .a(com.google.android.gms.drive.a.b)
	        .b();
	
	   // wait until the client has either connected or failed to connect
	   CountDownLatch latch = new CountDownLatch(1);
	   mGac.a(new DriveConnectionCallbacks(this, latch));
	   mGac.a(new DriveConnectionFailedListener(this, latch));
	   
	   mGac.a();
	
	   try {
		   latch.await();
	   } catch (InterruptedException ex) {
		   return false;
	   }
	   
	   return mGac.c();
	}
	
	private void disconnectDrive() {
		if (mGac.c())
			mGac.b();
	}
	
	
    /**
     * Any failure to parse the stored id gives null, which sends the caller to a search by file
     * name.
     */
    private DriveId getStoredDriveId() { 
    	DriveId result = null;
		try {
			result = DriveId.a(app.getFileId());
		} catch(Exception ex) {
		}
		return result;
    }
	
    
	/**
	 * Tries to append first and creates a new file only if appending fails. The client is
	 * disconnected even when the connection failed.
	 */
	private void logLine(String logLine) {
		if (connectDrive(app)) {
			boolean result = appendToDriveFile(app, logLine);
			if (!result) result = createDriveFile(app, logLine);
			if (!result) Log.d("LeafManager GoogleDriveService", "Failed to log line: " + logLine);
		}
		disconnectDrive();
	}
	
	/**
	 * Opens the stored file, or else the first plain-text file named after the session base name,
	 * and remembers its id. Returns false on any lookup failure so that the caller creates the
	 * file.
	 */
	private boolean appendToDriveFile(Context context, String logLine) {

		com.google.android.gms.drive.f dest = null;
		com.google.android.gms.drive.d driveContentsResult = null;
		DriveId id = null;

		try {
			id = getStoredDriveId();
			if (id != null) {
				dest = com.google.android.gms.drive.a.d.a(mGac, id);
				driveContentsResult = (com.google.android.gms.drive.d) dest.a(mGac, 805306368, null).b();				
			}
			
			if (id == null || !driveContentsResult.a().e()) {
				Query query = new com.google.android.gms.drive.query.c()
				 .a(com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.b, "text/plain"))
				 .a(com.google.android.gms.drive.query.b.a(com.google.android.gms.drive.query.d.a,
						 app.getSessionManager().getFileBaseName(app) + ".txt"))
				 .a();
				
				com.google.android.gms.drive.e queryResult = (com.google.android.gms.drive.e) com.google.android.gms.drive.a.d.a(mGac, query).b();
				if (!queryResult.a().e()) return false;
				if (queryResult.b().a() <= 0) {
					// Releases the query buffer on every path before returning.
					queryResult.b().b();
					return false;
				}
				id = queryResult.b().b(0).b();
				queryResult.b().b();
				
				if (id == null) return false;
				
				dest = com.google.android.gms.drive.a.d.a(mGac, id);
				driveContentsResult = (com.google.android.gms.drive.d) dest.a(mGac, 805306368, null).b();				
				if (driveContentsResult == null) return false;
			}
			
		} catch (Exception exception) {
			return false;
		}
		
		try {
			Contents contents = driveContentsResult.b();
			if (contents != null) {
			    app.setFileId(id.a());
				ParcelFileDescriptor pfd = contents.a();
				FileOutputStream fileOutputStream =	new FileOutputStream(pfd.getFileDescriptor());
				
				FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
				BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			    StringBuilder sb = new StringBuilder();
			    String line;
			    // The existing text is read and then dropped; only logLine is written to the file.
			    while ((line = r.readLine()) != null)
			    	sb.append(line);
			    
			    fis.close();
			    
			    fileOutputStream.write(logLine.getBytes());
				fileOutputStream.close();	
				Log.i("LeafManager", "Line: " + logLine);
		
				// the outcome of the commit is not checked
				((Status) dest.a(mGac, contents).b()).a().e(); 
				return true;
			}
		} catch (IOException ex) {
		}
		
		return false;
	}
	
	
	/**
	 * Creates a new plain-text file holding logLine and stores its id for later appends. Returns
	 * false if any step fails.
	 */
	private boolean createDriveFile(Context context, String logLine) {
		boolean result = false;
		
	      // create new contents resource
	      com.google.android.gms.drive.d result0 =
	          (com.google.android.gms.drive.d) com.google.android.gms.drive.a.d.a(mGac).b();
	      if (!result0.a().e()) {
	        return false;
	      }
	      // Otherwise, we can write our data to the new contents.
	      // Get an output stream for the contents.
	      Contents contents = result0.b();
	      OutputStream outputStream = contents.b();

	      try {
		      Log.i("LeafManager", "Line: " + logLine);
		      outputStream.write(logLine.getBytes());
	      } catch (IOException ex) {
	    	  ex.printStackTrace();
	    	  return false;
	      }
	      
	      com.google.android.gms.drive.o changeSet = new com.google.android.gms.drive.q()
	          .a(app.getSessionManager().getFileBaseName(app) + ".txt")
	          .b("text/plain")
	          .a();
	      
	      com.google.android.gms.drive.i createFileResult =
	          (com.google.android.gms.drive.i) com.google.android.gms.drive.a.d
	              .b(mGac).a(mGac, changeSet, contents)
	              .b();
	      if (!createFileResult.a().e()) {
	        return false;
	      }
	      
	      
	      com.google.android.gms.drive.k getMetaData = (com.google.android.gms.drive.k) createFileResult.b().a(mGac).b();
	      if (getMetaData.a().e()) {
	    	  app.setFileId(getMetaData.b().b().a());
		      result = true;
	      }
	      
	      return result;
	}

	
}
