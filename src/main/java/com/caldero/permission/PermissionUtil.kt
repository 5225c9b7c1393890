package com.caldero.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * 권한 확인: 허용되어 있으면 true, 아니면 권한을 요청하고 false (호출한 쪽은 다시 누르면 진행된다).
 */
object PermissionUtil {

    private const val REQUEST_PERMISSION_CODE = 1013

    fun checkCameraPermission(activity: Activity): Boolean = checkPermission(activity, Manifest.permission.CAMERA)

    fun checkStoragePermission(activity: Activity): Boolean {
        // 안드로이드 10 이상은 MediaStore와 시스템 선택기를 쓰므로 저장소 권한이 필요 없다
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true
        return checkPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    fun checkPermission(activity: Activity, permission: String): Boolean = checkPermissions(activity, arrayOf(permission))

    private fun checkPermissions(activity: Activity, permissions: Array<String>): Boolean {
        val denied = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) return true
        ActivityCompat.requestPermissions(activity, denied.toTypedArray(), REQUEST_PERMISSION_CODE)
        return false
    }
}
