// Stand-in for Facebook Audience Network (not served): an ad handle passed to the listeners.
package com.facebook.ads;

public interface Ad {
}
