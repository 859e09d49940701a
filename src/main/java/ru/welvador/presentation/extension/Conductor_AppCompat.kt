/*
 * Gives a Controller's activity as AppCompatActivity, or null when absent or of another type.
 */
package ru.welvador.presentation.extension

import androidx.appcompat.app.AppCompatActivity

import com.bluelinelabs.conductor.Controller

val Controller.appCompatActivity: AppCompatActivity?
    get() = activity as? AppCompatActivity
