// Stand-in for Facebook Audience Network's Ad (no registry serves that SDK).
package com.facebook.ads;

public interface Ad {
}
