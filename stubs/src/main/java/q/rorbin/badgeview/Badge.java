package q.rorbin.badgeview;

/** Stand-in for BadgeView's Badge (q.rorbin:badgeview), not served for the support library: the calls the app makes on a bound badge. */
public interface Badge {
    /** 0 hides the badge. */
    Badge setBadgeNumber(int number);

    int getBadgeNumber();

    Badge setBadgeTextSize(float size, boolean isSpValue);

    /** Distance of the badge from the target's top-right corner. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeTextColor(int color);

    Badge setBadgeBackgroundColor(int color);

    Badge stroke(int color, float width, boolean isDpValue);
}
