// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

import java.util.Map;

/**
 * A user ("_User"): username and email are ordinary fields; the password is kept apart in the
 * store and never comes back. The current user lives in this process until logOut.
 */
@AVClassName(AVStore.USER_CLASS)
public class AVUser extends AVObject {
    private static AVUser currentUser;

    private String password;

    public static AVUser getCurrentUser() {
        synchronized (AVStore.LOCK) {
            return currentUser;
        }
    }

    public static void logOut() {
        synchronized (AVStore.LOCK) {
            currentUser = null;
        }
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<AVUser>(AVStore.USER_CLASS);
    }

    /** Refuses an unknown username or a wrong password; the user becomes the current user. */
    public static AVUser logIn(String username, String password) throws AVException {
        synchronized (AVStore.LOCK) {
            Map<String, Object> row = username == null ? null : AVStore.findRow(AVStore.USER_CLASS, "username", username);
            if (row == null) {
                throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user " + username);
            }
            if (password == null || !password.equals(AVStore.password((String) row.get("objectId")))) {
                throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            }
            currentUser = (AVUser) AVStore.instance(AVStore.USER_CLASS, row);
            return currentUser;
        }
    }

    public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException error = null;
        try {
            user = logIn(username, password);
        } catch (AVException e) {
            error = e;
        }
        final AVUser result = user;
        final AVException resultError = error;
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, resultError);
            }
        });
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    /** Also stores a password that was set. */
    @Override
    public void save() throws AVException {
        synchronized (AVStore.LOCK) {
            super.save();
            if (password != null) {
                AVStore.setPassword(getObjectId(), password);
                password = null;
            }
        }
    }

    /**
     * Creates the account; refuses an empty username or password and a username already taken.
     * The new user becomes the current user.
     */
    public void signUp() throws AVException {
        synchronized (AVStore.LOCK) {
            String username = getUsername();
            if (username == null || username.isEmpty()) {
                throw new AVException(AVException.USERNAME_MISSING, "Username is missing or empty.");
            }
            if (password == null || password.isEmpty()) {
                throw new AVException(AVException.PASSWORD_MISSING, "Password is missing or empty.");
            }
            if (AVStore.findRow(AVStore.USER_CLASS, "username", username) != null) {
                throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
            }
            save();
            currentUser = this;
        }
    }

    public void signUpInBackground(final SignUpCallback callback) {
        AVException error = null;
        try {
            signUp();
        } catch (AVException e) {
            error = e;
        }
        final AVException result = error;
        AVStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }
}
