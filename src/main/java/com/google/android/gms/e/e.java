package com.google.android.gms.e;

import com.google.android.gms.common.api.m;

/**
 * The result of a panorama request.
 */
public interface e extends m
{
}
