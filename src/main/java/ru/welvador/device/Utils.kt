/*
 * Turns a picked image into a bitmap of bounded size. getPath resolves a content Uri to a file
 * path through the MediaStore DATA column, and compressImage needs such a real path. compressImage
 * first reads only the image bounds and fits them into 1800x1400. It then decodes with the
 * subsampling factor chosen by calculateInSampleSize, draws the result scaled onto a canvas of the
 * target size, and finally rotates it according to the EXIF orientation tag.
 */
package ru.welvador.device

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import kotlin.math.roundToInt

/**
 * Returns null when the resolver is null, the query gives no cursor, or the cursor has no first
 * row.
 */
fun Uri.getPath(contentResolver: ContentResolver?): String? {
    var path: String? = null
    val proj = listOf(MediaStore.Images.Media.DATA).toTypedArray()
    val cursor = contentResolver?.query(this, proj, null, null, null)
    if (cursor?.moveToFirst() == true) {
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        path = cursor.getString(column_index)
    }
    cursor?.close()
    return path
}

fun compressImage(filePath: String): Bitmap {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    // Only reads the image bounds into options
    BitmapFactory.decodeFile(filePath, options)
    var actualHeight = options.outHeight.toFloat()
    var actualWidth = options.outWidth.toFloat()
    val imgRatio = actualWidth / actualHeight
    val maxHeight = 1400.0f
    val maxWidth = 1800.0f
    var maxRatio = maxWidth / maxHeight

    // Fits the bounds while keeping the aspect ratio, and images already inside 1800x1400 keep
    // their size. For a 3000x2000 photo the ratio 1.5 exceeds 1800/1400, so the height becomes
    // 2000*1800/3000 = 1200 and the width becomes 1800.
    if (actualHeight > maxHeight || actualWidth > maxWidth) {
        if (imgRatio < maxRatio) {
            actualWidth *= maxHeight / actualHeight
            actualHeight = maxHeight
        } else if (imgRatio > maxRatio) {
            actualHeight *= maxWidth / actualWidth
            actualWidth = maxWidth
        } else {
            actualHeight = maxHeight
            actualWidth = maxWidth
        }
    }

    options.inSampleSize = calculateInSampleSize(options, actualWidth.toInt(), actualHeight.toInt())
    options.inJustDecodeBounds = false
    options.inPurgeable = true
    options.inInputShareable = true
    options.inTempStorage = ByteArray(16 * 1024)

    val bmp = BitmapFactory.decodeFile(filePath, options)

    val scaledBitmap = Bitmap.createBitmap(actualWidth.toInt(), actualHeight.toInt(), Bitmap.Config.ARGB_8888)

    // After the real decode, outWidth and outHeight hold the subsampled size, so these ratios
    // stretch the decoded bitmap to the target. For example, 1500x1000 decoded to 1800x1200 gives
    // 1.2 on both axes.
    val ratioX = actualWidth / options.outWidth.toFloat()
    val ratioY = actualHeight / options.outHeight.toFloat()
    val middleX = actualWidth / 2.0f
    val middleY = actualHeight / 2.0f

    val scaleMatrix = Matrix()
    scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

    val canvas = Canvas(scaledBitmap)
    canvas.setMatrix(scaleMatrix);
    // The bitmap is drawn centred on the canvas, and the scale is applied around the same centre,
    // so the scaled image fills the canvas.
    canvas.drawBitmap(bmp, middleX - bmp.width / 2, middleY - bmp.height / 2, Paint(Paint.FILTER_BITMAP_FLAG));

    val exif: ExifInterface
    exif = ExifInterface(filePath);
    // Uses the standard EXIF orientation codes: 6 rotates 90 degrees, 3 rotates 180 and 8 rotates
    // 270. A missing tag or any other code leaves the matrix as identity.
    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    val matrix = Matrix();
    if (orientation == 6) {
        matrix.postRotate(90f);
    } else if (orientation == 3) {
        matrix.postRotate(180f);
    } else if (orientation == 8) {
        matrix.postRotate(270f);
    }

    return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
}

fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    val height = options.outHeight
    val width = options.outWidth
    var inSampleSize = 1
    if (height > reqHeight || width > reqWidth) {
        // The division is integer, so the ratio is truncated before roundToInt. For 3000x2000
        // against 1800x1200, both ratios are 1.
        val heightRatio = (height / reqHeight).toDouble().roundToInt()
        val widthRatio = (width / reqWidth).toDouble().roundToInt()
        inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
    }

    val totalPixels = width * height
    val totalReqPixelsCap = reqWidth * reqHeight * 2

    // Raises the factor until the decoded pixel count is at most twice the target's. In the
    // example, 6,000,000 pixels exceeds the cap of 4,320,000, so the factor becomes 2, giving
    // 1,500,000 pixels.
    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        inSampleSize++
    }

    return inSampleSize
}
