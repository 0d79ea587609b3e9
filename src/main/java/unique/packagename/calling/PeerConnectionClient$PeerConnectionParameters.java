/*
 * Snapshots the media settings once, at construction, and turns the video ones into camera capture
 * constraints. Each constraint gives its minimum and maximum the same value, so frame rate and
 * resolution are pinned to one value rather than a range. A frame rate of zero, or a zero width or
 * height, falls back to a default chosen by whether VP8 hardware encoding is available. The
 * bitrate and hardware fields are also read by the client when it rewrites remote SDP.
 */
package unique.packagename.calling;

import android.util.Log;

import com.jalvatra.settings.Settings;

import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;

import unique.packagename.VippieApplication;
import unique.packagename.settings.AndroidSettings;

// Do not modify the parameters outside of this class.
    class PeerConnectionClient$PeerConnectionParameters {
        /**
         * Queried once from the encoder. It picks the default frame rate and size here, and the
         * fallback VP8 start bitrate in setRemoteDescription.
         */
        public boolean isVp8HwSupported;
        public int videoFPS;
        public Settings.VideoSize videoSize;
        /**
         * Written raw into x-google-start-bitrate for VP8 and H264 in remote SDP. Zero or less
         * adds no value.
         */
        public int videoBitrate;
        /**
         * Multiplied by 1000 into opus maxaveragebitrate. For example, 32 becomes 32000. Zero or
         * less adds nothing.
         */
        public int audioBitrate;

        final PeerConnectionClient client;

        /**
         * All values are read here only, so a settings change takes effect when
         * createPeerConnectionFactory builds the next instance.
         */
        public PeerConnectionClient$PeerConnectionParameters(PeerConnectionClient peerConnectionClient) {
            this.client=peerConnectionClient;
            AndroidSettings settings = VippieApplication.getSettings();
            isVp8HwSupported= MediaCodecVideoEncoder.isVp8HwSupported();
            videoFPS= settings.getVideoFPS();
            videoSize= settings.getVideoSize();
            videoBitrate= settings.getVideoBPS();
            audioBitrate= settings.getAudioBPS();

            Log.d("PCRTCClient", "PC parameters: audioB:"+audioBitrate
                    +" videoB:"+videoBitrate
                    +" videoSize:" + videoSize.width + "x" + videoSize.height
                    +" fps:"+videoFPS);
        }

        /**
         * Reads the values through client.pcParameters, which is the instance
         * createPeerConnectionFactory stores, and returns only mandatory constraints for
         * createVideoSource.
         */
        public MediaConstraints getVideoConstraints() {
            MediaConstraints constraints = new MediaConstraints();

            // Zero means no explicit setting; pick a default from the encoder capabilities.
            if (this.client.pcParameters.videoFPS == 0) {
                // For example, with FPS 0 and hardware VP8, both minFrameRate and maxFrameRate are
                // 20. Without hardware VP8 both are 15.
                if (this.client.pcParameters.isVp8HwSupported) {
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", "20"));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "20"));
                }
                else {
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", "15"));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "15"));
                }
            }
            else {
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate",
                        Integer.toString(this.client.pcParameters.videoFPS)));
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate",
                        Integer.toString(this.client.pcParameters.videoFPS)));
            }

            // A zero in either dimension discards both. For example, 1280x0 becomes 640x480 with
            // hardware VP8, or 320x240 without it.
            if (this.client.pcParameters.videoSize.width == 0
                    || this.client.pcParameters.videoSize.height == 0) {
                if (this.client.pcParameters.isVp8HwSupported) {
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "640"));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "640"));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "480"));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "480"));
                }
                else {
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "320"));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "320"));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "240"));
                    constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "240"));

                }
            }
            else {
                // A full size is pinned exactly. For example, 800x600 gives min and max width 800
                // and min and max height 600.
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth",
                        Integer.toString(this.client.pcParameters.videoSize.width)));
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth",
                        Integer.toString(this.client.pcParameters.videoSize.width)));
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight",
                        Integer.toString(this.client.pcParameters.videoSize.height)));
                constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight",
                        Integer.toString(this.client.pcParameters.videoSize.height)));
            }
            return constraints;
        }
    }
