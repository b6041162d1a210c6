/*
 * Holds a list of name and content pairs under the data key.
 */
package com.lormevio.data;

import java.util.List;

/** Testimonials of the help-loan tab. */
public class UserSoundData {
    public List<UserSoundDataDetail> data;

    public static class UserSoundDataDetail {
        public String name;
        public String content;
    }
}
