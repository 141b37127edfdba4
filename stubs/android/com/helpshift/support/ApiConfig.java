// Stand-in for the Helpshift SDK's ApiConfig: the options of a conversation.
package com.helpshift.support;

public final class ApiConfig {

    public final Support.EnableContactUs enableContactUs;
    public final boolean gotoConversationAfterContactUs;
    public final boolean hideNameAndEmail;
    public final Metadata customMetadata;

    private ApiConfig(Builder b) {
        enableContactUs = b.enableContactUs;
        gotoConversationAfterContactUs = b.gotoConversationAfterContactUs;
        hideNameAndEmail = b.hideNameAndEmail;
        customMetadata = b.customMetadata;
    }

    /**
     * Keeps only four options; the Helpshift builder offers more, such as whether an email is
     * required.
     */
    public static class Builder {
        private Support.EnableContactUs enableContactUs;
        private boolean gotoConversationAfterContactUs;
        private boolean hideNameAndEmail;
        private Metadata customMetadata;

        public Builder setEnableContactUs(Support.EnableContactUs value) {
            enableContactUs = value;
            return this;
        }

        public Builder setGotoConversationAfterContactUs(boolean value) {
            gotoConversationAfterContactUs = value;
            return this;
        }

        public Builder setHideNameAndEmail(boolean value) {
            hideNameAndEmail = value;
            return this;
        }

        public Builder setCustomMetadata(Metadata value) {
            customMetadata = value;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
