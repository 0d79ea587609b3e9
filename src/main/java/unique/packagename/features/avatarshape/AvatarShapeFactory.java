/*
 * Maps an AvatarShape.type value to a new shape instance and offers the build-time default shape
 * from VersionManager.
 */
package unique.packagename.features.avatarshape;

import unique.packagename.util.VersionManager;

public class AvatarShapeFactory
{
    public static AvatarShape getAvatarShape(AvatarShape.type avatarShapeType)
    {
        AvatarShape avatarShape = null;
        // A null type throws NullPointerException at the switch. Every enum constant has a case,
        // so the null starting value is never returned for a real constant.
        switch (avatarShapeType)
        {
            case RECTANGLE:
                avatarShape = new AvatarShapeRectangle();
                break;
            case CIRCLE:
                avatarShape = new AvatarShapeCircle();
                break;
        }
        return avatarShape;
    }

    public static AvatarShape getDefaultAvatarShape()
    {
        return getAvatarShape(VersionManager.AVATAR_SHAPE_TYPE);
    }
}
