// Working replacement of LeanCloud's SaveCallback (delivered on the main thread).
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
