package io.flutter.plugins;

import android.content.Context;

import app.bluetooth.printer.PluginHolder;

import channel.BinaryMessenger;

/** Registers the app's plugins with the engine, as a Flutter build generates it. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(Context context, BinaryMessenger messenger) {
        new PluginHolder().onAttachedToEngine(context, messenger);
    }
}
