/*
 * Lets the user see, replace and upload their profile photo. On creation it fetches the current
 * photo over SOAP on a worker thread, then dismisses a progress dialog, whose dismiss listener
 * reads the shared m_serverResponse field on the UI thread. The capture and load buttons start
 * camera or gallery activities, and onActivityResult decodes the chosen image into taxistaImage
 * and reveals the send button. Sending encodes taxistaImage as base64 and uploads it with the same
 * dialog-and-listener handoff, so m_serverResponse must be written before m_dialog.dismiss() is
 * called.
 */
package quaretor.taxistapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import seltafen.quaretor.configuration.AppConfig;
import seltafen.quaretor.configuration.AppSharedPreferences;
import seltafen.quaretor.configuration.ResultCodes;
import seltafen.quaretor.helpers.Common;
import seltafen.quaretor.helpers.HttpConnections;
import seltafen.quaretor.helpers.Photos;
import seltafen.quaretor.helpers.UserSettings;

public class ProfilePhotos extends Activity implements OnClickListener {
	
	/**
	 * Value stored in m_serverResponse when the upload has no base64 data to send; the update
	 * dismiss listener maps it to the profilePhotoNull message.
	 */
	public static final int PHOTO_NULL = -150;
	/**
	 * Authority passed to FileProvider.getUriForFile in captureImage; the URI attached to the
	 * camera intent is built from the package name instead.
	 */
	private static final String AUTHORITY = "quaretor.taxistapp.fileprovider";

	/** Declared global variables */
	private Context context;
	private LinearLayout m_btnBack;	
	/**
	 * Static, so it outlives this activity instance; it is read by previewCapturedImage and reset
	 * to null when the camera is cancelled.
	 */
	private static Uri m_fileUri = null; // file url to store image
	private ImageView m_imgPreview;
	private Button m_btnCapturePicture, m_btnLoadPicture;
	private Button m_btnSendPicture;
	/**
	 * Image waiting to be uploaded; the send click goes ahead only while this is non-null.
	 */
	private Bitmap taxistaImage;
	/**
	 * Set by createImageFile before the camera starts and decoded in onActivityResult; after a
	 * successful pick it is replaced with the path of the copy inserted into the media store.
	 */
	private String mCurrentPhotoPath;

	/** Global variables for work tasks */
	private ProgressDialog m_dialog;
	/**
	 * Handoff from the worker thread to the dismiss listeners: a numeric result code as text, or
	 * for the fetch possibly the base64 photo itself. It is preset to CONNECTION_ERROR before each
	 * request.
	 */
	private String m_serverResponse;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		context = this;
		
		/* Keep screen on */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		/* Remove window tittle */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Comes after requestWindowFeature, which must be called before any content is set.
		this.setContentView(R.layout.profile_photos);

		/* Back button */
		m_btnBack = (LinearLayout) findViewById(R.id.profilePhotoBtnBack);
		m_btnBack.setOnClickListener(this);

		/* Image view */
		m_imgPreview = (ImageView) findViewById(R.id.profilePhotoImgPreview);
		// Stays hidden until the fetch result or a newly chosen image arrives.
		m_imgPreview.setVisibility(View.GONE);

		/* Buttons */
		m_btnCapturePicture = (Button) findViewById(R.id.profilePhotoBtnCapture);
		m_btnCapturePicture.setOnClickListener(this);

		m_btnLoadPicture = (Button) findViewById(R.id.profilePhotoBtnLoad);
		m_btnLoadPicture.setOnClickListener(this);

		m_btnSendPicture = (Button) findViewById(R.id.profilePhotoBtnSend);
		m_btnSendPicture.setOnClickListener(this);
		// Shown only once onActivityResult has produced a new image.
		m_btnSendPicture.setVisibility(View.GONE);

		/* Get Perfil photo */
		loadProfilePhoto();
		
	}

	@Override
	public void onBackPressed() {

		/* Close this activity */
		close();

	}

	private void close() {

		finish();

	}

	@Override
	public void onClick(View view) {

		// Capture runs only when the device reports a camera, and send only while an image is
		// pending.
		switch (view.getId()) {

		case R.id.profilePhotoBtnBack:
			this.close();
			break;
			
		case R.id.profilePhotoBtnCapture:
			if (isDeviceSupportCamera(this) == true) {
				this.captureImage();
			}
			break;
			
		case R.id.profilePhotoBtnLoad:
			this.openGallery();
			break;
			
		case R.id.profilePhotoBtnSend:
			if (taxistaImage != null)
				this.updateProfilePhoto();
			break;

		}

	}

	/**
	 * Requests the current profile photo from the server.
	 */
	private void loadProfilePhoto() {

		/* Show dialog, wait load data */
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		// The last argument makes the dialog non-cancelable, so the user cannot close it early;
		// its dismissal by the worker thread is the only point where the fetch result is
		// processed.
		m_dialog = ProgressDialog.show(ProfilePhotos.this, getResources()
				.getString(R.string.dialogMessagePleaseWait),
				getResources().getString(R.string.connectingServer), true,
				false);
		m_dialog.setOnDismissListener(this.onDimissGettingProfilePhoto);

		/* Launch thread to connect server */
		final ProfilePhotos context = this;
		// The network call runs off the UI thread; it writes m_serverResponse first and then
		// dismisses the dialog, in that order.
		final Thread thread = new Thread() {

			public void run() {

				/* Set SOAP request */
				Map<String, String> customerMap = UserSettings.getAuthDetails(context);
				SoapObject Request = new SoapObject(
						"http://tempuri.org/", "ReadPhotoGfaParam");
				Request.addProperty("_loginService", "YOUR_SERVICE_LOGIN");
				Request.addProperty("_passwordService", "YOUR_SERVICE_PASSWORD");
				Request.addProperty("_businessCode", "0020");
				// Selects whose photo to read, using the stored auth details under DETAIL_GFA_ID.
				Request.addProperty("_gfaCode", customerMap.get("DETAIL_GFA_ID"));
				Request.addProperty("_fieldCode", "t_img");

				// The reply is either a result code as text or the photo as base64 text.
				m_serverResponse = HttpConnections.doPostHttpConnection(context, "https://attachments.example/TAXI/Wss/AttachmentsFiles.svc/basic", "http://tempuri.org/AttachmentsFiles/ReadPhotoGfaParam", Request);
				// Dismissing here fires onDimissGettingProfilePhoto on the UI thread, which reads
				// the value just stored.
				m_dialog.dismiss();

			}

		};
		thread.start();

	}

	/**
	 * Event called when the thread getting the profile photo was completed.
	 * Processes data.
	 */
	private final OnDismissListener onDimissGettingProfilePhoto = new OnDismissListener() {

		// Tells replies apart by shape: the two connection codes first, then any other integer as
		// a code, and otherwise base64 image data.
		public void onDismiss(DialogInterface dialog) {

			Bitmap bitmap = null;
			
			if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))) {
				showErrorMessage(getResources().getString(R.string.httpConnectionError));
			} else if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))) { 
				showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
			} else {
				
				try {
					
					// A number means no photo came back. Zero or a negative value shows the
					// placeholder, while a positive one leaves the preview hidden; for example
					// "-1" shows no_photo and "5" shows nothing.
					int response = Integer.parseInt(m_serverResponse);
					if (response <= 0) {
						m_imgPreview.setVisibility(View.VISIBLE);
						m_imgPreview.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));
					}
					
				} catch (Exception e) {
					
					/* Response is not a number, it is the photo in base64 */
					bitmap = Photos.convertBytesToBitmap(Photos.convertBase64ToBytes(m_serverResponse));
					if (bitmap != null) {
						// Scaled to the configured profile size before display.
						bitmap = Photos.resizeBitmap(bitmap, AppConfig.photoProfileDefaulWidth, AppConfig.photoProfileDefaulHeight);
					}
					m_imgPreview.setVisibility(View.VISIBLE);
					if (bitmap != null) {
						m_imgPreview.setImageBitmap(bitmap);
					} else {
						m_imgPreview.setImageDrawable(getResources().getDrawable(R.drawable.no_photo));							
					}
					
				}
		            	
			}

		}

	};

	/**
	 * Sends the selected profile photo to the server.
	 */
	private void updateProfilePhoto() {
		
		/* Convert profile photo to base64 */
		final String base64 = Photos.convertBitmapToBase64(taxistaImage); 
		
		/* Show dialog, wait load data */
		m_serverResponse = String.valueOf(ResultCodes.CONNECTION_ERROR);
		// Same non-cancelable dialog pattern as the fetch; its dismissal runs
		// onDimissUpdatingProfilePhoto.
		m_dialog = ProgressDialog.show(ProfilePhotos.this, getResources()
				.getString(R.string.dialogMessagePleaseWait),
				getResources().getString(R.string.connectingServer), true,
				false);
		m_dialog.setOnDismissListener(this.onDimissUpdatingProfilePhoto);

		/* Launch thread to connect server */
		final ProfilePhotos context = this;
		final Thread thread = new Thread() {

			public void run() {

				// A null or empty encoding skips the network call and reports PHOTO_NULL instead.
				if ( Common.isNullOrEmpty(base64) == false ) {
				
					/* Set SOAP request */
					Map<String, String> customerMap = UserSettings.getAuthDetails(context);
					SoapObject Request = new SoapObject(
							"http://tempuri.org/", "UploadPhotoGfaParam");
					Request.addProperty("_loginService", "YOUR_SERVICE_LOGIN");
					Request.addProperty("_passwordService", "YOUR_SERVICE_PASSWORD");
					Request.addProperty("_businessCode", "0020");
					// The whole image travels inline as base64 text in the SOAP body.
					Request.addProperty("_document", base64);
					Request.addProperty("_gfaCode", customerMap.get("DETAIL_GFA_ID"));
					Request.addProperty("_fieldCode", "t_img");

					m_serverResponse = HttpConnections.doPostHttpConnection(
							context, "https://attachments.example/TAXI/Wss/AttachmentsFiles.svc/basic",
							"http://tempuri.org/AttachmentsFiles/UploadPhotoGfaParam",
							Request);

				}  else {
					
					m_serverResponse = String.valueOf(PHOTO_NULL);					
					
				}

				// Dismissed after both branches, so the listener runs whichever path was taken.
				m_dialog.dismiss();

			}

		};
		thread.start();

	}
	
	/**
	 * Event called when the thread updating the profile photo was completed.
	 * Processes data.
	 */
	private final OnDismissListener onDimissUpdatingProfilePhoto = new OnDismissListener() {

		public void onDismiss(DialogInterface dialog) {

			// The sentinel strings are compared as text before any parsing is attempted.
			if (m_serverResponse.equals(String.valueOf(ResultCodes.CONNECTION_ERROR))) {
				showErrorMessage(getResources().getString(R.string.httpConnectionError));
			} else if (m_serverResponse.equals(String.valueOf(ResultCodes.DEVICE_DISCONNECTED))) { 
				showErrorMessage(getResources().getString(R.string.httpDeviceDisconnected));
			} else if (m_serverResponse.equals(String.valueOf(PHOTO_NULL))) { 
				showErrorMessage(getResources().getString(R.string.profilePhotoNull));
			} else {
				
				try {				
				
					int response = Integer.parseInt(m_serverResponse);
					// An integer matching no case shows no message. A non-numeric reply falls into
					// the catch and is reported as an unknown error.
					switch (response) {
					case ResultCodes.INSUFFICIENT_PRIVILEGES:
						showErrorMessage(getResources().getString(R.string.httpInsuficientPrivileges));
						break;
					case ResultCodes.INVALID_OPERATION_EXCEPTION:
						showErrorMessage(getResources().getString(R.string.httpInvalidOperationException));
						break;
					case ResultCodes.NOT_FOUND_ERROR:
						showErrorMessage(getResources().getString(R.string.httpNot_Found_Error));
						break;
					case ResultCodes.UNKNOWN_ERROR:
						showErrorMessage(getResources().getString(R.string.httpUnknownError));
						break;
					case ResultCodes.OK:						
						// Success uses the same message helper, so it appears under the attention
						// title like the errors.
						showErrorMessage(getResources().getString(R.string.profilePhotoUpdateOk));
						break;
					}
					
				} catch (Exception e) {
					
					/* Unknow error */
					showErrorMessage(getResources().getString(R.string.httpUnknownError));
					
				}
				
			}

		}

	};	
    
	/**
	 * Shows a message dialog.
	 */
	private void showErrorMessage(String message) {
		
		/* Show a dialog */
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
			.setTitle(getResources().getString(R.string.dialogMessageAttention));
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButton(
				getResources().getString(R.string.commandOk), null);
		// Not cancelable, so only the OK button closes the message; the null click listener means
		// OK just dismisses it.
		dialogBuilder.setCancelable(false);

		AlertDialog alert = dialogBuilder.create();
		alert.show();
		
	}
	
	private void openGallery() {
		
		// Picks an image from shared external media; the result arrives in onActivityResult under
		// SELECT_PICTURE_FROM_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, AppSharedPreferences.SELECT_PICTURE_FROM_GALLERY);
		
	}
	
	private void captureImage() {
		
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	// Goes ahead only when some app can handle the capture intent; otherwise the click does
    	// nothing.
    	if (intent.resolveActivity(context.getPackageManager()) != null) {
    		File photoFile = null;
    		// Also records mCurrentPhotoPath, which onActivityResult decodes later. A null file
    		// means the camera is not started.
    		photoFile = createImageFile();
    		if (photoFile != null) {
            	FileProvider.getUriForFile(context, AUTHORITY, photoFile);
    			final String pkg = context.getApplicationContext().getPackageName();
    			String fileProvider = pkg + ".fileprovider";
    			// The camera app writes the full image to this content URI, because another app
    			// cannot be handed a private file path. The authority is the package name plus
    			// ".fileprovider", which has to match a provider the app declares.
    			Uri photoUri = FileProvider.getUriForFile(context, fileProvider, photoFile);
    			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		    	startActivityForResult(intent, AppSharedPreferences.CAMERA_PIC_REQUEST);
    		}
    	}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
        // Each request code selects its own branch; any other code is ignored here.
        if(requestCode == AppSharedPreferences.CAMERA_PIC_REQUEST)
        {

        	if(resultCode == RESULT_OK)
        	{
        		// Decodes the file the camera wrote; the result is null if nothing was written or
        		// the data can't be decoded.
        		taxistaImage = BitmapFactory.decodeFile(mCurrentPhotoPath);
            	
            	// Copies the decoded image into the media store, so that a path can be read back
            	// for it.
            	Uri tempUri = taxistaImage != null ? getImageUri(context.getApplicationContext(), taxistaImage) : null;
            	
        		if (taxistaImage == null) {
        			m_btnSendPicture.setVisibility(View.GONE);
        			m_imgPreview.setVisibility(View.GONE);        			
        		} else {
        			m_btnSendPicture.setVisibility(View.VISIBLE);
        			m_imgPreview.setVisibility(View.VISIBLE);
        			// After this, mCurrentPhotoPath points at the media store copy rather than the
        			// temporary capture file.
        			File cameraFile = new File(getRealPathFromURI(tempUri));
        			mCurrentPhotoPath = cameraFile.getAbsolutePath();
        			// Resized after the copy is made, so the stored copy keeps the full decoded
        			// size while preview and upload use the resized bitmap.
        			taxistaImage = Photos.resizeBitmap(taxistaImage, AppConfig.photoProfileDefaulWidth, AppConfig.photoProfileDefaulHeight);
        			m_imgPreview.setImageBitmap(taxistaImage);
        		}
        	}
        	else
        	{
        		// Cancel or failure hides the preview and the send button.
        		m_fileUri = null;
    			m_btnSendPicture.setVisibility(View.GONE);
    			m_imgPreview.setVisibility(View.GONE);             	
        	}
            
        }
        else if(requestCode == AppSharedPreferences.SELECT_PICTURE_FROM_GALLERY)
        {
        	if(resultCode == RESULT_OK)
        	{
				// data is read only on RESULT_OK.
				Uri fileUri = data.getData();
				try {
					//Getting the Bitmap from Gallery
					taxistaImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), fileUri);
					Uri tempUri = getImageUri(context.getApplicationContext(), taxistaImage);
					File cameraFile = new File(getRealPathFromURI(tempUri));
					mCurrentPhotoPath = cameraFile.getAbsolutePath();
					Toast.makeText(context, "Image Set, \nDo not forget to save changes!", Toast.LENGTH_SHORT).show();
					m_btnSendPicture.setVisibility(View.VISIBLE);
					m_imgPreview.setVisibility(View.VISIBLE);
					m_imgPreview.setImageBitmap(taxistaImage);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, "Failed!", Toast.LENGTH_SHORT).show();

				}
        	}
        	else
        	{
    			m_btnSendPicture.setVisibility(View.GONE);
    			m_imgPreview.setVisibility(View.GONE);
        	}
            
        }
	     
	    
	}
	
	/**
	 * Inserts the bitmap into the device media store under the title "Title" and returns the new
	 * entry's content URI, parsed from the string that insertImage gives back.
	 */
	private Uri getImageUri(Context inContext, Bitmap inImage) {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    inImage.compress(Bitmap.CompressFormat.JPEG, 30, bytes);
	    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
	    return Uri.parse(path);
	}

	private String getRealPathFromURI(Uri uri) {
	    // Reads the DATA column of the first row, which holds the file system path of a media
	    // store entry.
	    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null); 
	    cursor.moveToFirst(); 
	    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	    String path = cursor.getString(idx);
	    cursor.close();
	    return path;
	}
	
	
		
	/**
	 * Returns the file path of the given content uri
	 */
	public Uri getUri(Uri uri) {
		// Resolves a content URI to its DATA path wrapped as a Uri. Any failure is swallowed and
		// the input URI is returned unchanged.
		try {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			final Cursor cursor = managedQuery(uri, filePathColumn, null, null,
					null);
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();
			uri = Uri.parse(cursor.getString(columnIndex));
		} catch (Exception e) {
		}
		return uri;
	}

	/**
	 * Display picture preview
	 */
	private void previewCapturedImage() {
		
		/* Get preview */
		Bitmap bitmap = Photos.convertPathToBitmap(m_fileUri.getPath(), 1);
		if (bitmap != null) {
			bitmap = Photos.resizeBitmap(bitmap, AppConfig.photoProfileDefaulWidth, AppConfig.photoProfileDefaulHeight);
		}
		
		// Visibility of the send button follows whether a preview image exists.
		if (bitmap == null) {
			m_btnSendPicture.setVisibility(View.GONE);
			m_imgPreview.setVisibility(View.GONE);			
		} else {
			m_btnSendPicture.setVisibility(View.VISIBLE);
			m_imgPreview.setVisibility(View.VISIBLE);
			m_imgPreview.setImageBitmap(bitmap);
			return;
		}
		
	}
	
	public class MediaType {
		public static final int IMAGE = 0;
	}

	private boolean isDeviceSupportCamera(Context context) {
		// this device has a camera
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Creates a unique empty JPEG in the app's own pictures directory on external storage. It
	 * returns null if creation fails, and captureImage then does not start the camera.
	 */
	private File createImageFile() {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = null;
		try {
			image = File.createTempFile(
			imageFileName,  /* prefix */
			".jpg",         /* suffix */
			storageDir      /* directory */
			);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Remember the file path to decode the captured photo later
		if (image != null) {
			// The path is recorded only when the file was actually created.
			mCurrentPhotoPath = image.getAbsolutePath();
		}
		return image;
	}	
	
	 
}
