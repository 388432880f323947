/*
 * Adds a voiceUrl string and a voiceDuration long to the RouteResultPlayer fields.
 */
package com.dallevex.boardgame.api.entity;

public class RouteResultTellerVoiceEnd extends RouteResultPlayer{
    public String  voiceUrl;
    public long  voiceDuration;
}
