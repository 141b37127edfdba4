/*
 * One chat entry: a side flag, its text and an optional photo record, plus a position the caller
 * assigns after creation.
 */
package com.galviren.library.domain;

public class ChatMessage {
    public boolean left;
    public String comment;
    public EnvioFotoInfo info;

   
    /**
     * Stays 0 until setChatPosition is called.
     */
    private int chatPosition;
    /**
     * Text-only message: info is null, so callers must check it before reading photo data.
     */
    public ChatMessage(boolean left, String comment) {
            this.left = left;
            this.comment = comment;
            info = null;
    }

    public ChatMessage(boolean left, String comment, EnvioFotoInfo info) {
        this.left = left;
        this.comment = comment;
        this.info = info;
    }

    public int getChatPosition() { return chatPosition; }
    public void setChatPosition(int position) { this.chatPosition = position; }

	
    
}
