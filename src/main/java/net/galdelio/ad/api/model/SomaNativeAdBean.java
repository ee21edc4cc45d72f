/*
 * Holds the native ad reply that SomaNativeRequest parses with Gson: a top-level object under the
 * JSON key "native" that carries a list of assets, a click link with its click-tracker URLs, and a
 * list of event trackers. Each asset has an id plus an optional image, data value or title. Gson
 * fills the private fields directly by reflection, matching field names to JSON keys, so the
 * getters and setters only serve code that reads or builds these objects. Renaming a field changes
 * which key it reads. Keys missing from the reply leave objects and lists null and ints 0, so
 * readers must check before use.
 */
package net.galdelio.ad.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SomaNativeAdBean {

    public NativeBean getNativeX() {
        return nativeX;
    }

    public void setNativeX(NativeBean nativeX) {
        this.nativeX = nativeX;
    }

    /**
     * The JSON key is a Java keyword, so the field takes another name and this annotation binds it
     * back to "native"; without it Gson would look for a key named nativeX and leave this null.
     */
    @SerializedName("native")
    private NativeBean nativeX;


    public static class NativeBean {

        private List<AssetsBean> assets;

        private LinkBean link;

        private List<EventtrackersBean> eventtrackers;

        public List<AssetsBean> getAssets() {
            return assets;
        }

        /**
         * The accessor is spelled eventTrackers, but Gson reads the lowercase field name, so the
         * JSON key must be eventtrackers.
         */
        public List<EventtrackersBean> getEventTrackers() {
            return eventtrackers;
        }

        public LinkBean getLink() {
            return link;
        }

        public void setAssets(List<AssetsBean> assets) {
            this.assets = assets;
        }

        public void setEventTrackers(List<EventtrackersBean> eventtrackers) {
            this.eventtrackers = eventtrackers;
        }

        public void setLink(LinkBean link) {
            this.link = link;
        }

        /**
         * One tracker entry: event and method are kept as the raw ints from the reply, and url is
         * the tracker address; a missing int key reads as 0.
         */
        public static class EventtrackersBean {
            private int event;
            private int method;
            private String url;

            public int getEvent() {
                return event;
            }

            public int getMethod() {
                return method;
            }

            public String getUrl() {
                return url;
            }

            public void setEvent(int event) {
                this.event = event;
            }

            public void setMethod(int method) {
                this.method = method;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * The id comes from the reply, and img, data and title are filled only when their keys
         * appear in that asset's JSON; otherwise they stay null.
         */
        public static class AssetsBean {
            private int id;

            public int getId() {
                return id;
            }

            public ImgBean getImg() {
                return img;
            }

            public DataBean getData() {
                return data;
            }

            public TitleBean getTitle() {
                return title;
            }

            private ImgBean img;
            private DataBean data;
            private TitleBean title;

            public void setId(int id) {
                this.id = id;
            }

            public void setImg(ImgBean img) {
                this.img = img;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public void setTitle(TitleBean title) {
                this.title = title;
            }

            /**
             * An image asset with its URL, its type code, and its width w and height h as plain
             * ints from the reply, each 0 when absent.
             */
            public static class ImgBean {
                private int type;
                private String url;
                private int w;
                private int h;

                public int getType() {
                    return type;
                }

                public String getUrl() {
                    return url;
                }

                public int getW() {
                    return w;
                }

                public int getH() {
                    return h;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setW(int w) {
                    this.w = w;
                }

                public void setH(int h) {
                    this.h = h;
                }
            }

            public static class DataBean {
                private int type;

                public int getType() {
                    return type;
                }

                public String getValue() {
                    return value;
                }

                private String value;

                public void setType(int type) {
                    this.type = type;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }

            public static class TitleBean {
                private String text;

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }
            }
        }

        /**
         * The click target url and the list of click-tracker URLs, as given in the reply;
         * clicktrackers stays null if the key is missing.
         */
        public static class LinkBean {

            private List<String> clicktrackers;
            private String url;

            public List<String> getClicktrackers() {
                return clicktrackers;
            }

            public String getUrl() {
                return url;
            }

            public void setClicktrackers(List<String> clicktrackers) {
                this.clicktrackers = clicktrackers;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
