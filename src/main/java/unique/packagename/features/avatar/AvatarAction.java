/*
 * Builds authenticated multipart POST requests to the avatar endpoint, one request per operation:
 * upload, download, remove or timestamp check. A static factory picks the operation, which is sent
 * as the "a" form field through the TYPE constant's name. The login and image bytes stored on the
 * instance decide which optional parts getRequestBody adds. The server's raw reply is returned
 * unparsed as the single result of an OK response.
 */
package unique.packagename.features.avatar;

import android.content.Context;
import android.util.Base64;

import com.jalvatra.settings.Settings;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class AvatarAction implements IHttpAction {

    private final static String SUFIX_URL = "/avatar.ashx";

    private String mLogin;
    private TYPE mType;
    private byte[] mAvatarBytes;
    private Context mContext;

    /**
     * Constant names are sent verbatim as the action value, so renaming one changes what the
     * server receives.
     */
    public enum TYPE {
        add, del, get, check
    }

    /**
     * The login is sent in the "av" field next to the image bytes.
     */
    public static AvatarAction getUploadAction(String login, byte[] avatarBytes, Context context) {
        AvatarAction res = new AvatarAction(login ,context);
        res.mAvatarBytes = avatarBytes;
        res.mType = TYPE.add;
        return res;
    }

    public static AvatarAction getDownloadAction(String userLogin, Context context) {
        AvatarAction res = new AvatarAction(userLogin,context);
        res.mType = TYPE.get;
        return res;
    }

    public static AvatarAction getRemoveAction(String login, Context context) {
        AvatarAction res = new AvatarAction(login,context);
        res.mType = TYPE.del;
        return res;
    }

    /**
     * The login stays null, so getRequestBody leaves out the "av" field for this action.
     */
    public static AvatarAction getTimestamps(Context context) {
        AvatarAction res = new AvatarAction(null,context);
        res.mType = TYPE.check;
        return res;
    }
    
    public AvatarAction(String login, Context context) {
        mLogin = login;
        mContext = context;
    }

    @Override
    public String getUrl() {
        // The endpoint path is appended to whatever base address the servers provider resolves at
        // call time.
        return VippieApplication.getWAServersProvider().createUri(SUFIX_URL);
    }

    @Override
    public HttpActionResponse getActionResponse(String httpResponse) {
        // The status is OK whatever the body says; the body text is wrapped as-is in results[0].
        String[] results = new String[1];
        results[0] = httpResponse;
        HttpActionResponse response = new HttpActionResponse(HttpActionResponse.Status.OK, results);
        return response;
    }

    @Override
    public void setRequestBody(String[] params) {
    }

    @Override
    public HttpEntity getRequestBody() {
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        Settings settings = VippieApplication.getSettings();
        // Credentials are read from settings when the body is built, so a changed user name or
        // password applies to the next request without recreating the action.
        entityBuilder.addTextBody("l", settings.getUserName());
        entityBuilder.addTextBody("p", settings.getPassword());
        entityBuilder.addTextBody("a", mType.name());
        // The download, upload and remove factories set a login; the timestamps factory leaves it
        // null.
        if(mLogin != null) {
                entityBuilder.addTextBody("av", mLogin);
        }

        // Bytes come only from getUploadAction or setAvatarBytes. They are always sent as a JPEG
        // part under a fixed file name, whatever their real format.
        if(mAvatarBytes != null) {
            entityBuilder.addBinaryBody("datafile",
                    mAvatarBytes,
                    ContentType.create("image/jpeg"),
                    "VippieAvatar123.jpg");
        }

        return entityBuilder.build();
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> map = new HashMap<String, String>();

        // NO_WRAP keeps the encoded value free of line breaks, which would otherwise split the
        // header.
        map.put("Authorization", "Basic " + Base64.encodeToString(("USERNAME:PASSWORD").getBytes(), Base64.NO_WRAP));

        return map;
    }

    public void setAvatarBytes(byte[] bytes) {
        mAvatarBytes = bytes;
    }

    /**
     * Changing the type after construction changes only the "a" field; the login and bytes stay as
     * they were set.
     */
    public void setType(TYPE type) {
        mType = type;
    }
}
