// Stand-in for GalleryFinal's per-request options (cn.finalteam.galleryfinal.FunctionConfig).
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    final boolean enableCrop;
    final boolean cropSquare;
    final int cropWidth;
    final int cropHeight;

    private FunctionConfig(Builder builder) {
        enableCrop = builder.enableCrop;
        cropSquare = builder.cropSquare;
        cropWidth = builder.cropWidth;
        cropHeight = builder.cropHeight;
    }

    public static class Builder {
        private boolean enableCrop;
        private boolean cropSquare;
        private int cropWidth;
        private int cropHeight;

        public Builder setEnableCrop(boolean enableCrop) {
            this.enableCrop = enableCrop;
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            this.cropSquare = cropSquare;
            return this;
        }

        /** Editing and preview are screens of the real gallery; the stand-in has none. */
        public Builder setEnableEdit(boolean enableEdit) {
            return this;
        }

        /**
         * Like setEnableEdit, drops the flag that GalleryFinal's own builder stores.
         */
        public Builder setEnablePreview(boolean enablePreview) {
            return this;
        }

        public Builder setCropWidth(int cropWidth) {
            this.cropWidth = cropWidth;
            return this;
        }

        public Builder setCropHeight(int cropHeight) {
            this.cropHeight = cropHeight;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
