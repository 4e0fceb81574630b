/*
 * Its Builder's build() returns a new User, which holds no fields.
 */
package bd.com.tiktok.merchant.models;

public class User {

    public static class Builder {
        public User build() {
            User u = new User();

            return u;
        }
    }
}
