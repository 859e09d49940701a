/*
 * Builds launcher shortcut parts for a schedule. Two overloads draw a round bitmap icon for a
 * group or a lecturer, and two overloads attach an intent that opens MainActivity on that
 * schedule. A ShortcutManager extension keeps dynamic shortcuts as a bounded stack. The builder
 * extensions return the same ShortcutInfo.Builder through apply, so they chain before the builder
 * is handed to addDynamicShortcutToStack, which sets the rank and builds it.
 */
package ru.welvador.presentation.common

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Icon

import androidx.core.content.ContextCompat

import org.jetbrains.anko.dip
import org.jetbrains.anko.withAlpha

import ru.welvador.R
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.initialsOfName
import ru.welvador.domain.model.ScheduleType
import ru.welvador.presentation.MainActivity

/**
 * Иконка ярлыка для расписания студента
 * */
fun ShortcutInfo.Builder.setScheduleIcon(context: Context, group: Group) = apply {
    // A 44 dp ARGB_8888 square keeps an alpha channel, so the area outside the drawn circle stays
    // transparent.
    val iconBitmap = Bitmap.createBitmap(context.dip(44), context.dip(44), Bitmap.Config.ARGB_8888)

    // substringBefore returns the whole name when there is no "-", so "AB-12" gives "AB" and a
    // name without a dash is shown in full.
    val topText = group.name.substringBefore("-")
    val bottomText = group.number.toString()

    val canvas = Canvas(iconBitmap)
    val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.primary_light)
    }
    val topTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = context.dip(12).toFloat()
        textAlign = Paint.Align.CENTER
        typeface = FontCache.getFont("roboto-regular")
        color = ContextCompat.getColor(context, R.color.onPrimary).withAlpha(180)
        // SRC_ATOP draws text only where the canvas already has pixels, so glyphs stay inside the
        // circle and are clipped at its edge.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }
    val bottomTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = context.dip(16).toFloat()
        textAlign = Paint.Align.CENTER
        typeface = FontCache.getFont("roboto-bold")
        color = ContextCompat.getColor(context, R.color.onPrimary)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    // Clears the bitmap to transparent first; the 22 dp radius centred in the 44 dp square touches
    // all four edges.
    canvas.drawARGB(0, 0, 0, 0)
    canvas.drawCircle(
        iconBitmap.width * 0.5f,
        iconBitmap.height * 0.5f,
        context.dip(22).toFloat(),
        backgroundPaint
    )
    // The baseline is a fraction of the height corrected by the top paint's metrics, where ascent
    // is negative: with height 44 and descent plus ascent of -8, the top baseline is 52 × 0.35 =
    // 18.2 and the bottom one 52 × 0.65 = 33.8.
    canvas.drawText(
        topText, iconBitmap.width * 0.5f,
        (iconBitmap.height - topTextPaint.descent() - topTextPaint.ascent()) *
                0.35f, topTextPaint
    )
    canvas.drawText(
        bottomText, iconBitmap.width * 0.5f,
        (iconBitmap.height - topTextPaint.descent() - topTextPaint.ascent()) *
                0.65f, bottomTextPaint
    )

    setIcon(Icon.createWithBitmap(iconBitmap))
}

/**
 * Иконка ярлыка для расписания преподавателя
 * */
fun ShortcutInfo.Builder.setScheduleIcon(context: Context, lecturer: Lecturer) = apply {
    val iconBitmap = Bitmap.createBitmap(context.dip(44), context.dip(44), Bitmap.Config.ARGB_8888)

    // Initials go above the last name, both in 10 dp text, and the second line sits at 0.55 of the
    // corrected height instead of 0.65.
    val topText = lecturer.initialsOfName
    val bottomText = lecturer.lastName

    val canvas = Canvas(iconBitmap)
    val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.primary_light)
    }
    val topTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = context.dip(10).toFloat()
        textAlign = Paint.Align.CENTER
        typeface = FontCache.getFont("roboto-regular")
        color = ContextCompat.getColor(context, R.color.onPrimary).withAlpha(180)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }
    val bottomTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = context.dip(10).toFloat()
        textAlign = Paint.Align.CENTER
        typeface = FontCache.getFont("roboto-bold")
        color = ContextCompat.getColor(context, R.color.onPrimary)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    canvas.drawARGB(0, 0, 0, 0)
    canvas.drawCircle(
        iconBitmap.width * 0.5f,
        iconBitmap.height * 0.5f,
        context.dip(22).toFloat(),
        backgroundPaint
    )
    canvas.drawText(
        topText, iconBitmap.width * 0.5f,
        (iconBitmap.height - topTextPaint.descent() - topTextPaint.ascent()) *
                0.35f, topTextPaint
    )
    canvas.drawText(
        bottomText, iconBitmap.width * 0.5f,
        (iconBitmap.height - topTextPaint.descent() - topTextPaint.ascent()) *
                0.55f, bottomTextPaint
    )

    setIcon(Icon.createWithBitmap(iconBitmap))
}

/**
 * Интент для открытия нужного расписания по ярлыку на главном экране
 * */
fun ShortcutInfo.Builder.setScheduleIntent(context: Context, group: Group) = apply {
    // The action string and extra keys are what MainActivity receives, so changing them changes
    // how the shortcut is read.
    val intent = Intent(context, MainActivity::class.java).apply {
        action = "ru.sususuonlinesu.OPEN_SCHEDULE"
        putExtra("schedule_type", ScheduleType.STUDENT.name)
        putExtra("group_id", group.id)
        // NEW_TASK allows starting from a launcher context, and CLEAR_TOP finishes activities
        // above an existing MainActivity in the task.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
    setIntent(intent)
}


/**
 * Интент для открытия нужного расписания по ярлыку на главном экране
 * */
fun ShortcutInfo.Builder.setScheduleIntent(context: Context, lecturer: Lecturer) = apply {
    val intent = Intent(context, MainActivity::class.java).apply {
        action = "ru.sususuonlinesu.OPEN_SCHEDULE"
        putExtra("schedule_type", ScheduleType.LECTURER.name)
        putExtra("lecturer_id", lecturer.id)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
    setIntent(intent)
}

/**
 * Добавить динамический ярлык в стек (удалить последний, если лимит достигнут, и добавить новый наверх)
 * */
fun ShortcutManager.addDynamicShortcutToStack(shortcutInfoBuilder: ShortcutInfo.Builder) {
    // At the per-activity limit the shortcut with the highest rank is removed to free a slot; on
    // equal ranks maxByOrNull picks the first.
    if (dynamicShortcuts.size >= maxShortcutCountPerActivity) {
        dynamicShortcuts.maxByOrNull { it.rank }?.let {
            removeDynamicShortcuts(listOf(it.id))
        }
    }
    // Rank 0 puts the new shortcut on top, so older ones hold higher ranks and are dropped first.
    addDynamicShortcuts(listOf(shortcutInfoBuilder.setRank(0).build()))
}
