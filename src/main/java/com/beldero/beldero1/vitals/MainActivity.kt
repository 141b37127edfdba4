/*
 * Home screen of a kiosk-mode vitals app that prepares the device and then launches the
 * measurement screen. On creation it wires the two buttons, turns off SDK logging and MNN
 * monitoring, copies two model assets into internal storage, and asks for any camera or storage
 * permission not yet granted. On each resume it points the REST client at the saved server and, if
 * a device token is stored, asks for the licence status; the listener sends result codes to the
 * two licence handlers, and an INVALID_TOKEN error starts a registration. A camera choice arrives
 * in onNewIntent and is kept in fields that become extras when the measurement activity starts.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.anurasdk.camera.CameraCapability
import ai.dordevik.anurasdk.camera.CameraInfo
import ai.dordevik.anurasdk.network.DeepAffexDataSpec
import ai.dordevik.anurasdk.network.RestClient
import ai.dordevik.anurasdk.utils.AnuLogUtil

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alibaba.android.mnnkit.monitor.MNNMonitor
import com.beldero.beldero1.R
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * Every path that starts VitalsMeasurementActivity reads faceIndex and cameraId from the fields
 * below.
 */
class MainActivity : KioskModeBaseActivity() {
    private var goMeasurementBtn: Button? = null
    /**
     * Index into FACE_ENGINES. It stays 0 (MNNFaceDetector) unless the face engine dialog changes
     * it.
     */
    private var faceIndex = 0
    /**
     * Stays null until onNewIntent receives a camera bundle. Null is still passed through as the
     * "cameraId" extra.
     */
    private var cameraId: String? = null
    /**
     * Comes from the bundle's "cameraResolution" entry. Only the dialog paths forward it; the main
     * button does not.
     */
    private var cameraHD = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        goMeasurementBtn = findViewById(R.id.go_measuremnt_btn)
        goMeasurementBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The two flags are OR-ed so that a camera is listed only if it passes both the
                // frame-rate check and the minimum-pixel check.
                val supportedCameras = CameraCapability.createCameraCapabilityInstance(baseContext)
                    .getAnuraSupportedCameras(
                        CameraInfo.CAMERA_CHECK_FPS_FLAG or
                                CameraInfo.CAMERA_CHECK_MIN_PIXEL_FLAG
                    )
                // With no qualifying camera the user only sees a toast, and no activity is
                // started.
                if (supportedCameras.isEmpty()) {
                    Toast.makeText(baseContext, "Camera does not support", Toast.LENGTH_LONG).show()
                } else {
                    val intent = Intent(
                        this@MainActivity,
                        VitalsMeasurementActivity::class.java
                    )
                    // This path sends the face engine index and camera id but not
                    // "cameraResolution".
                    intent.putExtra(VitalsMeasurementActivity.FACE_ENGINE_KEY, faceIndex)
                    intent.putExtra("cameraId", cameraId)
                    startActivity(intent)
                }
            }
        })
        val goConfigBtn = findViewById<Button>(R.id.go_config_btn)
        goConfigBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@MainActivity, ConfigActivity::class.java)
                startActivity(intent)
            }
        })

        //turn off SDK logging and MNN monitoring
        AnuLogUtil.setShowLog(false)
        MNNMonitor.setMonitorEnable(false)

        //copy the model files from the assets to internal storage
        copyFileOrDir("r21r23h-8.dat")
        // Each name goes through copyFileOrDir, so it is copied as a single file or as a whole
        // asset folder. Existing copies are overwritten on every launch because FileOutputStream
        // truncates.
        copyFileOrDir("mobile20200625.dat")

        //Request permission
        requestPermission()
    }

    override fun onResume() {
        super.onResume()
        val sharedPref = getSharedPreferences(
            "nura_sample_config", MODE_PRIVATE
        )
        // The licence calls go to the server of these settings, as the measurement screen's do.
        DeepAffexDataSpec.REST_SERVER = sharedPref.getString("rest_server_key", DeepAffexDataSpec.REST_SERVER)!!
        val deviceToken = sharedPref.getString(
            "device_token", null
        )
        // Without a saved token, onResume makes no status check and sets no listener, so
        // registration cannot start from here.
        if (deviceToken != null) {
            RestClient.getInstance().getLicenseStatus(deviceToken)
            // RestClient is a shared instance, and each resume replaces its listener. Registration
            // results therefore return to this same listener.
            RestClient.getInstance()
                .setListener(object : RestClient.Listener {
                    override fun onResult(requestToken: Int, result: String) {
                        // 702: license status, 705: license registration
                        when (requestToken) {
                            702 -> onResultLicenseStatus(result)
                            705 -> onResultRegisterLicense(result)
                            else -> {}
                        }
                    }

                    override fun onError(error: String, requestToken: Int) {
                        // Both the toast and the registration call run on the UI thread.
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                if (error.equals(
                                        "INVALID_LICENSE_KEY",
                                        ignoreCase = true
                                    ) ||
                                    error.equals("LICENSE_EXPIRED", ignoreCase = true)
                                ) {
                                    Toast.makeText(
                                        this@MainActivity,
                                        "License expired", Toast.LENGTH_LONG
                                    ).show()
                                } else if (error.equals("INVALID_TOKEN", ignoreCase = true)
                                ) {
                                    // For example, this gives a string like "Maker / Model / 13",
                                    // which is sent as the device description at registration.
                                    val info =
                                        Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.VERSION.RELEASE
                                    // The reply comes back as request token 705, and the listener
                                    // passes it to onResultRegisterLicense.
                                    RestClient.getInstance().registerLicense(
                                        info,
                                        "2.36",
                                        VitalsMeasurementActivity.LICENSE_KEY
                                    )
                                }
                            }
                        })
                    }
                })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menus, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item?.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_device_info) {
            //open activity displaying device info
            val intent = Intent(this@MainActivity, DeviceInfoActivity::class.java)
            startActivity(intent)
            return true
        } else if (id == R.id.action_camera_choice) {
            // Opens the settings screen hosting CameraConfigurationFragment. An empty bundle goes
            // under CAMERA_BUNDLE_KEY, the same key that onNewIntent reads.
            val modifyIntent = SettingsActivity.createIntent(
                this@MainActivity,
                CameraConfigurationFragment::class.java.getName()
            )
            val cameraBundle = Bundle()
            modifyIntent.putExtra("CAMERA_BUNDLE_KEY", cameraBundle)
            startActivity(modifyIntent)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only an intent that carries CAMERA_BUNDLE_KEY changes cameraId and cameraHD. Other intents
     * leave both fields as they are.
     */
    override fun onNewIntent(intent: Intent?) {
        val cameraBundle = intent?.getBundleExtra("CAMERA_BUNDLE_KEY")
        if (cameraBundle != null) {
            cameraId =
                cameraBundle.getString("cameraId")
            cameraHD = cameraBundle.getBoolean(
                "cameraResolution"
            )
            AnuLogUtil.d(
                TAG, "on resume with bundle " + cameraBundle.toString() +
                        ", " + cameraId + ", high resolution: " + cameraHD
            )
        }
        super.onNewIntent(intent)
    }

    /*Function to read the entire content of a directory and copying the folder structure to
     * internal app storage.
     *
     *@param path :Directory or file to be copied to app internal storage.
     * */
    fun copyFileOrDir(path: String) {
        val assetManager = assets
        try {
            // For a plain file, list returns an empty array, so size 0 means copy the file. A null
            // result makes !! throw, and the generic catch below logs it.
            val assets = assetManager.list(path)!!
            if (assets.size == 0) {
                copyFile(path)
            } else {
                // The folder is made before the recursion so its children have a parent. mkdir
                // creates a single level, which is enough because the recursion works from the top
                // down.
                val file = File(filesDir.absolutePath + File.separator + path)
                if (!file.exists()) file.mkdir()
                for (i in assets.indices) {
                    // Example: for "models" holding "a.dat", this calls
                    // copyFileOrDir("models/a.dat"). That list is empty, so copyFile writes
                    // filesDir/models/a.dat.
                    copyFileOrDir("$path/${assets[i]}")
                }
            }
        } catch (ex: IOException) {
            AnuLogUtil.e(TAG, "copyFileOrDir exception: " + ex.message)
        } catch (ex2: Exception) {
            AnuLogUtil.e(TAG, "copyFileOrDir exception: " + ex2.message)
        }
    }

    /*
* Helper function to copy model assets to internal storage.
* @param filename : model file name to be copied
*/
    private fun copyFile(filename: String) {
        val assetManager = assets
        try {
            // use closes both streams even if a read or write throws. Data moves in 1024-byte
            // chunks until read returns -1 at end of stream.
            assetManager.open(filename).use { `in` ->
                FileOutputStream(filesDir.absolutePath + File.separator + filename).use { out ->
                    val buffer = ByteArray(1024)
                    var read = `in`.read(buffer)
                    while (read != -1) {
                        out.write(buffer, 0, read)
                        read = `in`.read(buffer)
                    }
                    out.flush()
                }
            }
        } catch (ex: Exception) {
            // A failure is only logged, and the caller carries on to the next asset.
            AnuLogUtil.e(TAG, "copyFile exception: " + ex.message)
        }
    }

    /*Method to show the Face Engine choice dialog.
     * */
    private fun showFaceEngineChoiceDialog() {
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("Choose Face Engine")
        builder.setItems(FACE_ENGINES, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                faceIndex = i
                if (faceIndex == 2) {
                    showAlertDialog()
                } else {
                    val intent = Intent(
                        this@MainActivity,
                        VitalsMeasurementActivity::class.java
                    )
                    intent.putExtra(VitalsMeasurementActivity.FACE_ENGINE_KEY, faceIndex)
                    intent.putExtra("cameraId", cameraId)
                    intent.putExtra(
                        "cameraResolution",
                        cameraHD
                    )
                    startActivity(intent)
                }
            }
        })
        builder.setNegativeButton(
            "Cancel",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {}
            })
        builder.create().show()
    }

    /**
     * OK starts measurement with the same extras as the choice dialog, using the faceIndex already
     * set. Cancel only closes the dialog.
     */
    private fun showAlertDialog() {
        val builder =
            AlertDialog.Builder(this)

        builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                val intent =
                    Intent(this@MainActivity, VitalsMeasurementActivity::class.java)
                intent.putExtra(VitalsMeasurementActivity.FACE_ENGINE_KEY, faceIndex)
                intent.putExtra(
                    "cameraId",
                    cameraId
                )
                intent.putExtra(
                    "cameraResolution",
                    cameraHD
                )
                startActivity(intent)
            }
        })
        builder.setNegativeButton(
            "Cancel",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {}
            })
        builder.setMessage("Please note that the sample is using Visage for face tracking with temporary license. \nPlease contact Visage for permanent license to be able to use visage in your product.")
        builder.create().show()
    }

    /**
     * Returns true only when storage and camera permissions are both already granted. Otherwise it
     * requests only the missing ones under MY_PERMISSIONS_REQUEST and returns false, and the
     * user's answer arrives later through the activity's permission callback.
     */
    private fun requestPermission(): Boolean {
        //collect the READ_EXTERNAL_STORAGE & Camera permissions not granted yet
        val requiredPermissions = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requiredPermissions.add(Manifest.permission.CAMERA)
        }
        val permissionsArr =
            requiredPermissions.toTypedArray()
        var result = true
        if (requiredPermissions.size > 0) {
            ActivityCompat.requestPermissions(this, permissionsArr, MY_PERMISSIONS_REQUEST)
            result = false
        } else {
            //have all the required permissions
            AnuLogUtil.d(TAG, "have all the required permissions")
        }
        return result
    }

    internal fun onResultRegisterLicense(result: String) {
        try {
            val response = JSONObject(result)
            // getString throws JSONException when a key is missing, so the token is saved only if
            // the response has both DeviceID and Token.
            response.getString("DeviceID")
            val deviceToken = response.getString("Token")

            //Save the device token for later license status checks
            val local = getSharedPreferences("nura_sample_config", MODE_PRIVATE)
            val editor = local.edit()
            editor.putString("device_token", deviceToken)
            // commit writes synchronously, so the next onResume reads the new token and checks its
            // status.
            editor.commit()
            goMeasurementBtn?.setEnabled(true)
        } catch (e: JSONException) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    Toast.makeText(
                        this@MainActivity,
                        "Register license failed... " + e.message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
        }
    }

    internal fun onResultLicenseStatus(result: String) {
        AnuLogUtil.d(TAG, "License status: $result")
        try {
            val response = JSONObject(result)
            // If ActiveLicense is missing or not a boolean, a JSONException is thrown and
            // swallowed below, and the button state is left unchanged.
            val activeLicense = response.getBoolean("ActiveLicense")
            if (!activeLicense) {
                Toast.makeText(this, "License expired", Toast.LENGTH_LONG).show()
            } else {
                goMeasurementBtn?.setEnabled(true)
            }
        } catch (e: JSONException) {
        }
    }

    companion object {
        /**
         * Request code that marks the permission request made by requestPermission.
         */
        const val MY_PERMISSIONS_REQUEST = 1
        const val TAG = "ANURA_MainActivity"
        /**
         * The order matters: faceIndex stores positions 0 to 2 of this array, and position 2
         * triggers the Visage licence notice.
         */
        val FACE_ENGINES = arrayOf(
            "MNNFaceDetector",
            "SeetaFace2",
            "Visage"
        )
    }
}
