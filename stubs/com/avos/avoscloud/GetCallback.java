// Working replacement of LeanCloud's GetCallback (delivered on the main thread).
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
