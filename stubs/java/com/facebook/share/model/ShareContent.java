// Stand-in for the Facebook SDK (a social service, not rebuilt): what a share dialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
