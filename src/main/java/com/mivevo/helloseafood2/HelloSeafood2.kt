/*
 * Hosts a Cocos2d-x game activity and exposes device details and platform services through
 * companion methods marked @JvmStatic, so they can be called as plain static methods. onCreate
 * creates a low-importance notification channel, forces landscape, keeps the screen on, stores the
 * instance in m_context and registers a receiver that toasts in-app messages. It also starts
 * asynchronous lookups that later fill m_deviceToken and m_adsId. googleSignIn and photoAlbum
 * launch activities whose results come back through onActivityResult or the cropImage callback. A
 * picked photo is copied, scaled, encoded as PNG and handed to the native photoAlbumSelected on
 * the GL thread, so static methods that use m_context or cropImage need onCreate to have run
 * first.
 */
package com.mivevo.helloseafood2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.cocos2dx.lib.Cocos2dxActivity

class HelloSeafood2: Cocos2dxActivity() {
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    companion object {
        /**
         * Request code that onActivityResult matches to send sign-in results to
         * handleSignInResult.
         */
        const val RC_SIGN_IN = 103
        const val TAG = "helloseafood2"
        private const val PROPERTY_APP_VERSION = "appVersion"
        /**
         * Assigned in onCreate; as a lateinit property, reading it earlier throws
         * UninitializedPropertyAccessException, and it always points at the most recently created
         * instance.
         */
        private lateinit var m_context: HelloSeafood2

        // Advertising id.
        @JvmField
        var m_adsId = ""

        // For Push Notifications.
        @JvmField
        var m_deviceToken = ""

        @JvmField
        var KAKAO = 0

        // Google signin.
        lateinit var mGoogleSignInClient: GoogleSignInClient

        /**
         * The photo result callback posts photoAlbumRun through this shared handler with a 100 ms
         * delay.
         */
        @JvmField
        var handler = Handler()

        // Get current instance of HelloSeafood2
        @JvmStatic
        fun getInstance(): HelloSeafood2 {
            return m_context
        }

        // Get elapsed time since boot.
        @JvmStatic
        fun getElapsedTime(): Double {
            // Milliseconds since boot, counting deep sleep and unaffected by wall-clock changes,
            // returned as a Double.
            return SystemClock.elapsedRealtime().toDouble()
        }
        @JvmStatic
        fun getAdsId(): String {
            // Stays "" until GetGAIDTask delivers a non-null advertising id, and stays "" if every
            // lookup fails.
            return m_adsId
        }
        @JvmStatic
        fun getLang(): String {
            // A language code such as "en" or "ko"; openURL compares this value with "ko" to pick
            // its fallback page.
            val lang = Locale.getDefault().language
            Log.i(TAG, "getLang(): lang is $lang")
            return lang
        }
        @JvmStatic
        fun getTelephone(): String {
            return ""
        }
        @JvmStatic
        fun getCarrier(): String {
            return "GOOGLE"
        }
        @JvmStatic
        fun getSdk(): String {
            return Build.VERSION.SDK_INT.toString()
        }
        @JvmStatic
        fun getModel(): String {
            return Build.MODEL
        }
        @JvmStatic
        fun getDeviceToken(): String {
            // Empty until the token callback registered in onCreate succeeds, so early callers get
            // "".
            Log.i(TAG, "token is $m_deviceToken")
            return m_deviceToken
        }
        @JvmStatic
        fun getCountryCode(): String {
            // Can be empty when the default locale carries no region.
            val countryCode = Locale.getDefault().country
            Log.i(TAG, "getCountryCode(): countryCode is $countryCode")
            return countryCode
        }

        // Google signin.
        @JvmStatic
        fun googleSignIn() {
            // The intent is taken before signOut is called; the result comes back in
            // onActivityResult under RC_SIGN_IN.
            val signInIntent = mGoogleSignInClient.signInIntent
            mGoogleSignInClient.signOut()
            m_context.startActivityForResult(signInIntent, RC_SIGN_IN)
        }

        @JvmStatic
        fun showVideo() {
        }

        // Open a URL in an external app.
        @JvmStatic
        fun openURL(url: String) {
            // Work is posted to the UI thread, so callers on any thread can use this.
            m_context.runOnUiThread(object : Runnable {
                override fun run() {
                    try {
                        val location = Uri.parse(url)
                        val mapIntent = Intent(Intent.ACTION_VIEW, location)
                        m_context.startActivity(mapIntent)
                    } catch (e: Exception) {
                        if (url.length >= 2 && url.substring(0, 2)
                                .contains("fb")
                        ) {
                            var uri: Uri
                            if (getLang() == "ko") {
                                uri =
                                    Uri.parse("https://www.facebook.com/examplepage.ko")
                            } else {
                                uri =
                                    Uri.parse("https://www.facebook.com/examplepage")
                            }
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            m_context.startActivity(intent)
                        }
                    }
                    return
                }
            })
        }

        @JvmStatic
        fun getVersionName(): String? {
            // Returns "" when the lookup throws, and can return null when the package declares no
            // version name.
            var versionName: String? = ""
            try {
                val packageInfo =
                    m_context.packageManager.getPackageInfo(m_context.packageName, 0)
                versionName = packageInfo.versionName
            } catch (e: Exception) {
            }
            return versionName
        }

        // Request photo albums.
        @JvmStatic
        fun photoAlbum() {
            Log.i("HelloSupermarket", "photoAlbum starts.")
            // Gallery only, with the crop box held to a fixed aspect ratio; null as the first
            // contract argument passes no starting image. The result is handled by the callback
            // that onCreate registers on cropImage.
            val cropImageOptions = CropImageOptions()
            cropImageOptions.imageSourceIncludeGallery = true
            cropImageOptions.imageSourceIncludeCamera = false
            cropImageOptions.fixAspectRatio = true
            val cropImageContractOptions = CropImageContractOptions(null, cropImageOptions)
            cropImage.launch(cropImageContractOptions)
            Log.i("HelloSupermarket","photoAlbum ends.")
        }
        /**
         * Assigned in onCreate through registerForActivityResult, so photoAlbum throws if it is
         * called before that.
         */
        lateinit var cropImage: ActivityResultLauncher<CropImageContractOptions>
        /**
         * Implemented in native code; receives the PNG bytes and their length from photoAlbumRun.
         */
        @JvmStatic
        private external fun photoAlbumSelected(imageData: ByteArray, len:Int)
    }

    /**
     * Reads this package's versionCode; a lookup of the app's own package name is wrapped in a
     * RuntimeException if it ever fails.
     */
    private fun getAppVersion(context: Context): Int {
        try {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // Should never happen
            throw RuntimeException("helloseafood2: Could not get package name: $e")
        }
    }

    // Google signin.
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        // getResult throws ApiException on cancel or error, so those paths report null id and
        // email with a message. Success reports the id and email with null as the third argument.
        try {
            val account : GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            if (null != account) {
                Log.i(
                    TAG, "helloseafood2: signInResult:" + account.id + "," + account.displayName
                            + "," + account.email
                )
                GoogleSignIn.completeGoogleSignin(account.id, account.email, null)
            }
            else
                Log.i(TAG, "helloseafood2: signInResult:account is null.")
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            Log.i(TAG, "helloseafood2: signInResult:failed code=" + e.statusCode + "," + e.message)
            GoogleSignIn.completeGoogleSignin(null, null, "Google signin was cancelled or failed.")
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(TAG, "helloseafood2: onActivityResult. requestCode is $requestCode")
        // Only the sign-in request is decoded here; super still receives every request code
        // afterwards.
        if (requestCode == RC_SIGN_IN) {
            val task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * All setup runs before super.onCreate, so m_context, the sign-in client and cropImage exist
     * before the base activity's own creation runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // Notification channel for push notifications.
        val channelId = getString(R.string.default_notification_channel_id)
        val channelName: CharSequence = getString(R.string.default_notification_channel_name)
        val notificationManager = getSystemService(NotificationManager::class.java)
        // Re-creating a channel with the same id does not add a second channel.
        notificationManager.createNotificationChannel(
            NotificationChannel(
                channelId, channelName,
                NotificationManager.IMPORTANCE_LOW
            )
        )

        // Make the app landscape mode forcely.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        // This is to avoid the screen's idling.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be set before the receiver registration and before any companion method that uses
        // m_context is called.
        m_context = this

        // Notification for push notification.
        if (Build.VERSION.SDK_INT >= 33) {
            // Either branch registers with RECEIVER_NOT_EXPORTED, so only broadcasts from inside
            // the app with the DISPLAY_MESSAGE action reach mHandleMessageReceiver.
            ContextCompat.registerReceiver(
                m_context,
                mHandleMessageReceiver,
                IntentFilter("com.mivevo.helloseafood2.DISPLAY_MESSAGE"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        else {
            ContextCompat.registerReceiver(
                m_context,
                mHandleMessageReceiver,
                IntentFilter("com.mivevo.helloseafood2.DISPLAY_MESSAGE"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        // The token arrives asynchronously; on failure it is only logged and m_deviceToken keeps
        // its previous value.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(OnCompleteListener<String?> { task ->
                if (!task.isSuccessful) {
                    Log.w(
                        TAG,
                        "helloseafood2: Fetching FCM registration token failed",
                        task.exception
                    )
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                m_deviceToken = task.result
                Log.i(TAG, "helloseafood2: m_deviceToken is $m_deviceToken")
            })
        // Get Google signin client instance.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        // requestEmail makes the account's email available to handleSignInResult.
        mGoogleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso)
        // Get ads id by using Google Play Service.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                // The advertising id lookup blocks and may not run on the main thread, so it runs
                // inside an AsyncTask that starts 10 ms later.
                GetGAIDTask().execute()
            }
        }, 10)
        // A result with a non-null error passes nothing on. Otherwise the image is resolved to a
        // readable file path, decoded, scaled and encoded before being queued for native code.
        cropImage = registerForActivityResult(CropImageContract()) { result ->
            if (result.error == null) {
                val context: Context = m_context
                var inputStream: InputStream? = null
                var outputStream : FileOutputStream? = null

                // Use the returned uri.
                val uriContent: Uri? = result.uriContent

                // Get real file path.
                var resultPath: String? = null
                if (null != uriContent) {
                    if (null != uriContent.path && uriContent.path!!.indexOf("file://") >= 0)
                        resultPath = uriContent.path
                    else {
                        // An image picked from the photo album comes in here.

                        var extension: String? = null

                        // File path with content protocol, which needs to be transformed into a real file path.
                        if (uriContent.scheme == ContentResolver.SCHEME_CONTENT) {
                            val mime = MimeTypeMap.getSingleton()
                            // The MIME type maps to an extension, e.g. "image/jpeg" gives "jpg".
                            // An unknown type gives null, and the file name then ends with a bare
                            // ".".
                            extension = mime.getExtensionFromMimeType(context.contentResolver.getType(uriContent))
                        }

                        // File path with file protocol.
                        else {
                            val filePath = uriContent.path
                            if(null != filePath)
                                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(filePath)).toString())
                        }

                        // So far, 'extension' is text like 'jpg', 'png', etc.
                        val imageFileName = "temp_file_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + "." + (extension ?: "")
                        // Make a temporary file for the image in the cache directory.
                        val tempFile = File(context.cacheDir, imageFileName)
                        // The name has one-second resolution, so two picks in the same second
                        // reuse one file; createNewFile returns false then, and the stream below
                        // overwrites it.
                        tempFile.createNewFile()
                        try {
                            outputStream = FileOutputStream(tempFile)
                            inputStream = context.contentResolver.openInputStream(uriContent)
                            if (inputStream != null) {
                                val buf = ByteArray(8192)
                                var len = 0
                                // read returns -1 at the end of the stream, so the loop copies
                                // 8192-byte chunks until nothing more is read.
                                while (inputStream.read(buf).also { len = it } > 0) {
                                    outputStream.write(buf, 0, len)
                                }
                            }
                            outputStream.flush()
                        } catch (e: Exception) {
                            // A copy that failed at open or partway passes nothing on.
                            e.printStackTrace()
                            return@registerForActivityResult
                        } finally {
                            inputStream?.close()
                            outputStream?.close()
                        }
                        // From here on, decoding reads the cache copy rather than the original
                        // URI.
                        resultPath = tempFile.path
                    }
                }
                // Decode the selected image as a bitmap. Without a path or an image nothing is passed on.
                var bitmap = BitmapFactory.decodeFile(resultPath) ?: return@registerForActivityResult

                // For debugging.
                Log.i(TAG, "registerForActivityResult. bitmap size is ${bitmap.width},${bitmap.height}")

                // Resize the original image.
                if(bitmap.width > 256)
                    // Only the width is tested, e.g. a 1024x768 image becomes 256x256 while a
                    // 200x900 image is kept as is.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true)

                // Bitmap to byteArrayOutputStream.
                val byteArrayOutputStream = ByteArrayOutputStream()
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)

                // ByteArrayOutputStream to ByteArray.
                imagedata = byteArrayOutputStream.toByteArray()

                // The bytes are stored on the instance first; photoAlbumRun reads them 100 ms
                // later.
                handler.postDelayed(photoAlbumRun, 100)
            }
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        super.onCreate(savedInstanceState)
    }
    /**
     * Holds the latest encoded image and is overwritten by each pick.
     */
    var imagedata: ByteArray? = null
    var photoAlbumRun: Runnable = object : Runnable {
        override fun run() {
            runOnGLThread{
                // Pass the image data to native code on the GL thread.
                imagedata?.let { photoAlbumSelected(it, it.size) }
            }
        }
    }
    var mCropImageUri: Uri? = null
    var m_imageCaptureUri: Uri? = null
    private val mHandleMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A message arrives as the "message" extra; without extras or that key, no toast is
            // shown.
            val newMessage = intent.getExtras()?.getString("message")
            Log.i(TAG, "helloseafood2: onReceive." + newMessage)
            if (newMessage != null) {
                Toast.makeText(context, newMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }
    override fun onDestroy() {
        if (mHandleMessageReceiver != null) {
            // Removes the registration made by the latest onResume.
            unregisterReceiver(mHandleMessageReceiver);
        }

        super.onDestroy()
    }

    override fun onPause() {
        Log.i(TAG, "helloseafood2: onPause called.")
        super.onPause()
        Log.i(TAG, "helloseafood2: onPause finished.")
    }

    override fun onResume() {
        Log.i(TAG, "helloseafood2: onResume called.")
        // onCreate or an earlier onResume registered the receiver already. Dropping that first
        // keeps one registration, so each message is shown once.
        unregisterReceiver(mHandleMessageReceiver)
        // Same registration as in onCreate, made again now that the previous one was removed.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(
                m_context,
                mHandleMessageReceiver,
                IntentFilter("com.mivevo.helloseafood2.DISPLAY_MESSAGE"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        else {
            ContextCompat.registerReceiver(
                m_context,
                mHandleMessageReceiver,
                IntentFilter("com.mivevo.helloseafood2.DISPLAY_MESSAGE"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        // After the base resume, every notification this app has posted is cleared.
        super.onResume()

        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        Log.i(TAG, "helloseafood2: onResume finished.")
    }

    /**
     * Runs the advertising id lookup off the main thread; onPostExecute gets the result back on
     * the main thread.
     */
    inner class GetGAIDTask : AsyncTask<String, Int, String>() {
        override fun doInBackground(vararg strings: String): String? {
            val adInfo: AdvertisingIdClient.Info? = try {
                AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext())
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
                null
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
                null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            var gaid: String? = null
            try {
                // A null adInfo from any of the catches makes !! throw here; the catch leaves gaid
                // null.
                gaid = adInfo!!.id
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return gaid
        }

        override fun onPostExecute(gaid: String?) {
            // A null result leaves any earlier m_adsId in place.
            if (gaid != null) {
                m_adsId = gaid
                Log.i(TAG, "helloseafood2: m_adsId is " + m_adsId)
            }
        }
    }
}
