/*
 * Gives every GameRouteListener callback an empty body, so a listener can extend this class and
 * override only the events it cares about. The class is abstract without declaring abstract
 * methods, so it is used only through subclasses, often anonymous ones. When GameRouteListener
 * gains a method, add an empty override here as well; otherwise every concrete subclass stops
 * compiling until it implements that method. The methods here are not in the interface's order, so
 * check the whole list when comparing the two.
 */
package com.dallevex.boardgame.network;

import com.dallevex.boardgame.api.entity.ItemCard;
import com.dallevex.boardgame.api.entity.MsgEntity;
import com.dallevex.boardgame.api.entity.ResultCheckUser;
import com.dallevex.boardgame.api.entity.ResultCodeMsg;
import com.dallevex.boardgame.api.entity.RoleChangeResult;
import com.dallevex.boardgame.api.entity.RouteResultCard;
import com.dallevex.boardgame.api.entity.RouteResultCountDown;
import com.dallevex.boardgame.api.entity.RouteResultGameOver;
import com.dallevex.boardgame.api.entity.RouteResultPlayer;
import com.dallevex.boardgame.api.entity.RouteResultPlayerIn;
import com.dallevex.boardgame.api.entity.RouteResultPlyaerVoted;
import com.dallevex.boardgame.api.entity.RouteResultPublicMsg;
import com.dallevex.boardgame.api.entity.RouteResultRandomDiscard;
import com.dallevex.boardgame.api.entity.RouteResultRoundOver;
import com.dallevex.boardgame.api.entity.RouteResultTeller;
import com.dallevex.boardgame.api.entity.RouteResultTellerVoiceEnd;

import java.util.List;

public abstract class GameRouteAdapter implements GameRouteListener {
    /**
     * Each body here ignores its argument, so events a subclass does not override are dropped
     * without notice, and calling super from an override does nothing.
     */
    @Override
    public void onPlayerIn(RouteResultPlayerIn result) {

    }

    @Override
    public void onPlayerOut(RouteResultPlayer result) {

    }

    @Override
    public void onPlayerKicked(RouteResultPlayer result) {

    }

    @Override
    public void onPlayerReady(RouteResultPlayer result) {

    }

    /**
     * The player disconnect and reconnect callbacks take no argument, so an override cannot learn
     * from them which player is affected.
     */
    @Override
    public void onPlayerDisconnected() {

    }

    @Override
    public void onPlayerReconnected() {

    }

    @Override
    public void onListenerVoting(RouteResultCard result) {

    }

    @Override
    public void onGameOver(RouteResultGameOver result) {

    }

    @Override
    public void onGameEnd() {

    }

    @Override
    public void onRoundStarted(RouteResultTeller result) {

    }

    @Override
    public void onRoundOver(RouteResultRoundOver result) {

    }

    @Override
    public void onRoundEnd() {

    }

    @Override
    public void onTellerStart(RouteResultTeller result) {

    }

    @Override
    public void onTellerVoiceEnd(RouteResultTellerVoiceEnd result) {

    }

    @Override
    public void onTimeoutKicked() {

    }

    @Override
    public void onListenerDiscard(RouteResultPlayer result) {

    }

    @Override
    public void onGameStarted(RouteResultCard result) {

    }

    @Override
    public void onOwnerChanged(RouteResultPlayer result) {

    }

    @Override
    public void onPublicScreenMsg(RouteResultPublicMsg result) {

    }

    @Override
    public void onPlayerVoted(RouteResultPlyaerVoted result) {

    }

    @Override
    public void onPlayerVoicing(RouteResultPlayer result) {

    }

    @Override
    public void onPlayerVoiced(RouteResultPlayer result) {

    }

    @Override
    public void onRoleChanged(RoleChangeResult result) {

    }

    @Override
    public void onRandomDiscard(RouteResultRandomDiscard result) {

    }

    @Override
    public void onCountDown(RouteResultCountDown result) {

    }

    /**
     * onDisconnected is a separate callback from onPlayerDisconnected; overriding one does not
     * cover the other.
     */
    @Override
    public void onDisconnected() {

    }

    @Override
    public void onListenerDiscardStarted() {

    }

    @Override
    public void onListenerDiscardEnd() {

    }

    @Override
    public void onExitRoomResult() {

    }

    /**
     * Result callbacks such as this one also default to doing nothing, so code that sends a
     * request must override the matching method to hear whether it worked.
     */
    @Override
    public void onMatchResult(ResultCodeMsg result) {

    }

    @Override
    public void onKickResult(ResultCodeMsg result) {

    }

    @Override
    public void onReadyResult(ResultCodeMsg result) {

    }

    @Override
    public void onTellerDiscardResult(ItemCard result) {

    }

    @Override
    public void onListenerDiscardResult(List<ItemCard> result) {

    }

    @Override
    public void onSendStoryResult(ResultCodeMsg result) {

    }

    @Override
    public void onVoteResult(ResultCodeMsg result) {

    }

    @Override
    public void onChatResult(ResultCodeMsg result) {

    }

    @Override
    public void onListenerVoted() {

    }

    @Override
    public void onCheckUser(ResultCheckUser result) {

    }

    @Override
    public void onOwnerChangeResult(ResultCodeMsg result) {

    }

    /**
     * Player chat and system danmu both arrive as MsgEntity through separate callbacks, so
     * overriding only one leaves the other ignored.
     */
    @Override
    public void onChat(MsgEntity message) {

    }

    @Override
    public void onSysDanmuMsg(MsgEntity message) {

    }
}
