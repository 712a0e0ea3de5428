// The one store of users and sign-in tokens: the SSO stand-in adds users and issues tokens, and the portal's
// stand-ins ask it whose a token is.
package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

    private final Map<String, SsoServer.User> usersByPhone = new ConcurrentHashMap<>();
    /** token -> id of the user it was issued to */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private int nextId = 1;

    public synchronized SsoServer.User add(String phone, String name, String password) {
        SsoServer.User user = new SsoServer.User(String.valueOf(nextId++), phone, name, password);
        usersByPhone.put(phone, user);
        return user;
    }

    public SsoServer.User byPhone(String phone) {
        return phone == null ? null : usersByPhone.get(phone);
    }

    /** The user whose phone or account name this is. */
    public SsoServer.User byLogin(String login) {
        for (SsoServer.User user : usersByPhone.values()) {
            if (user.phone.equals(login) || user.account.equals(login)) {
                return user;
            }
        }
        return null;
    }

    public SsoServer.User byWechat(String wechatAccount) {
        for (SsoServer.User user : usersByPhone.values()) {
            if (wechatAccount.equals(user.weChatAccount)) {
                return user;
            }
        }
        return null;
    }

    public SsoServer.User byToken(String token) {
        String id = userIdOf(token);
        for (SsoServer.User user : usersByPhone.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** Removes the user and every token issued to it. */
    public void remove(SsoServer.User user) {
        usersByPhone.remove(user.phone);
        tokens.values().removeIf(user.id::equals);
    }

    /** A token issued to the user (by its id); a null user leaves the token belonging to no one. */
    public void signIn(String token, String userId) {
        if (userId == null) {
            tokens.remove(token);
        } else {
            tokens.put(token, userId);
        }
    }

    public String userIdOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public boolean signOut(String token) {
        return token != null && tokens.remove(token) != null;
    }
}
