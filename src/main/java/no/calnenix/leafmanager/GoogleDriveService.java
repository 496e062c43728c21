/*
 * Appends log lines to a plain-text Google Drive file named after the car's VIN. Each LOG_EVENT
 * intent is handled on the IntentService worker thread. logLine connects a GoogleApiClient and
 * blocks until the connection settles, tries appendToDriveFile, falls back to createDriveFile, and
 * then disconnects; the wakeful intent is released afterwards. Both writers use the client in
 * mGac, which connectDrive replaces on every line. They record the file through the app's stored
 * file id, so later lines can skip the title search.
 */
package no.calnenix.leafmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class GoogleDriveService extends IntentService {

	private GoogleApiClient mGac;

	App app = null;
	
	public GoogleDriveService() {
		super("GoogleDriveService");
		app = (App) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, startId, startId);
		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (app == null)
			app = (App) getApplication();

		handleLogIntent(intent);
		
	    // Runs after handling whether or not the write succeeded, so the wake lock taken when the
	    // intent was delivered is released.
	    if (intent != null)
	    	LMBroadcastReceiver.completeWakefulIntent(intent);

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
	 * Blocks the calling thread until the latch is released; onHandleIntent calls it on the worker
	 * thread. An interrupt while waiting returns false. Otherwise the answer comes from
	 * isConnected, so a failed connection also yields false.
	 */
	private boolean connectDrive(Context context) {
	   mGac = new GoogleApiClient.Builder(context)
	        .addApi(Drive.API)
	        .addScope(Drive.SCOPE_FILE)
	        .build();
	
	   // wait until the client has either connected or failed to connect
	   CountDownLatch latch = new CountDownLatch(1);
	   mGac.registerConnectionCallbacks(new DriveConnectionCallbacks(this, latch));
	   mGac.registerConnectionFailedListener(new DriveConnectionFailedListener(this, latch));
	   
	   mGac.connect();
	
	   try {
		   latch.await();
	   } catch (InterruptedException ex) {
		   return false;
	   }
	   
	   return mGac.isConnected();
	}
	
	/**
	 * Relies on connectDrive having set mGac; logLine calls it even when connecting failed.
	 */
	private void disconnectDrive() {
		if (mGac.isConnected())
			mGac.disconnect();
	}
	
	
    /**
     * Any exception while decoding the stored id yields null, which sends appendToDriveFile to the
     * title search.
     */
    private DriveId getStoredDriveId() { 
    	DriveId result = null;
		try {
			result = DriveId.decodeFromString(app.getFileId());
		} catch(Exception ex) {
		}
		return result;
    }
	
    
	private void logLine(String logLine) {
		// Appends first; a new file is created only when the append reports false.
		if (connectDrive(app)) {
			boolean result = appendToDriveFile(app, logLine);
			if (!result) result = createDriveFile(app, logLine);
			if (!result) Log.d("LeafManager GoogleDriveService", "Failed to log line: " + logLine);
		}
		disconnectDrive();
	}
	
	/**
	 * Finds the target by the stored id. If there is none, or the file cannot be opened, it
	 * searches for a text/plain file titled VIN + ".txt" and takes the first match. An exception
	 * during lookup, a failed query or no match returns false.
	 */
	private boolean appendToDriveFile(Context context, String logLine) {

		DriveFile dest = null;
		DriveApi.ContentsResult driveContentsResult = null;
		DriveId id = null;

		try {
			id = getStoredDriveId();
			if (id != null) {
				dest = Drive.DriveApi.getFile(mGac, id);
				driveContentsResult = dest.openContents(mGac, DriveFile.MODE_READ_WRITE, null).await();				
			}
			
			if (id == null || !driveContentsResult.getStatus().isSuccess()) {
				Query query = new Query.Builder()
				 .addFilter(Filters.eq(SearchableField.MIME_TYPE, "text/plain"))
				 .addFilter(Filters.eq(SearchableField.TITLE,
						 app.getAccountStore().getVin(app) + ".txt"))
				 .build();
				
				DriveApi.MetadataBufferResult queryResult = Drive.DriveApi.query(mGac, query).await();
				if (!queryResult.getStatus().isSuccess()) return false;
				// The buffer is closed before returning when there is no match, and again after
				// the first match's id is taken.
				if (queryResult.getMetadataBuffer().getCount() <= 0) {
					queryResult.getMetadataBuffer().close();
					return false;
				}
				id = queryResult.getMetadataBuffer().get(0).getDriveId();
				queryResult.getMetadataBuffer().close();
				
				if (id == null) return false;
				
				dest = Drive.DriveApi.getFile(mGac, id);
				driveContentsResult = dest.openContents(mGac, DriveFile.MODE_READ_WRITE, null).await();				
				if (driveContentsResult == null) return false;
			}
			
		} catch (Exception exception) {
			return false;
		}
		
		try {
			Contents contents = driveContentsResult.getContents();
			if (contents != null) {
			    // Saved before writing, so the next call can open the file directly even if this
			    // write or commit fails.
			    app.setFileId(id.encodeToString());
				ParcelFileDescriptor pfd = contents.getParcelFileDescriptor();
				FileOutputStream fileOutputStream =	new FileOutputStream(pfd.getFileDescriptor());
				
				FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
				BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			    StringBuilder sb = new StringBuilder();
			    String line;
			    while ((line = r.readLine()) != null)
			    	sb.append(line);
			    
			    fis.close();
			    
			    // Writes the line as given, in the platform default charset, with no line break
			    // added; any separator must already be part of logLine.
			    fileOutputStream.write(logLine.getBytes());
				fileOutputStream.close();	
				Log.i("LeafManager", "Line: " + logLine);
		
				// A failed commit returns false, so the caller creates a new file instead.
				return dest.commitAndCloseContents(mGac, contents).await().getStatus().isSuccess();
			}
		} catch (IOException ex) {
		}
		
		return false;
	}
	
	
	/**
	 * Creates VIN + ".txt" in the Drive root, holding just this line. Success is reported only
	 * after the new file's metadata is read and its id stored; if that last step fails, the file
	 * exists but false is returned.
	 */
	private boolean createDriveFile(Context context, String logLine) {
		boolean result = false;
		
	      // create new contents resource
	      DriveApi.ContentsResult contentsResult = Drive.DriveApi.newContents(mGac).await();
	      if (!contentsResult.getStatus().isSuccess()) {
	        return false;
	      }
	      // Otherwise, we can write our data to the new contents.
	      // Get an output stream for the contents.
	      Contents contents = contentsResult.getContents();
	      OutputStream outputStream = contents.getOutputStream();

	      try {
		      Log.i("LeafManager", "Line: " + logLine);
		      outputStream.write(logLine.getBytes());
	      } catch (IOException ex) {
	    	  ex.printStackTrace();
	    	  return false;
	      }
	      
	      MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
	          .setTitle(app.getAccountStore().getVin(app) + ".txt")
	          .setMimeType("text/plain")
	          .build();
	      
	      DriveFolder.DriveFileResult createFileResult = Drive.DriveApi
	              .getRootFolder(mGac).createFile(mGac, changeSet, contents)
	              .await();
	      if (!createFileResult.getStatus().isSuccess()) {
	        return false;
	      }
	      
	      
	      DriveResource.MetadataResult metadataResult = createFileResult.getDriveFile().getMetadata(mGac).await();
	      if (metadataResult.getStatus().isSuccess()) {
	    	  app.setFileId(metadataResult.getMetadata().getDriveId().encodeToString());
		      result = true;
	      }
	      
	      return result;
	}

	
}
