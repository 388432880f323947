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
import com.jy.base.module.ModuleListener;

import java.util.List;

/**
 * Callbacks for pushed game-table events, each named after its route, and for the results of the
 * player's own requests (match, kick, ready, discard, story, vote, owner change, chat, exit). It
 * also carries connection-state changes and personal messages. It extends ModuleListener so it
 * can be registered like other module listeners.
 * Implementations that need only a few events can extend GameRouteAdapter instead.
 */
public interface GameRouteListener extends ModuleListener {
    /**
     * 场上有新玩家加入
     */
    void onPlayerIn(RouteResultPlayerIn result);

    /**
     * 玩家离开
     */
    void onPlayerOut(RouteResultPlayer result);

    /**
     * 玩家被踢
     */
    void onPlayerKicked(RouteResultPlayer result);


    /**
     * 有玩家准备
     */
    void onPlayerReady(RouteResultPlayer result);

    /**
     * 玩家断线
     */
    void onPlayerDisconnected();


    /**
     * 有玩家准备的回应
     */
    void onReadyResult(ResultCodeMsg result);

    /**
     * 投票开始，发来桌上的牌
     */
    void onListenerVoting(RouteResultCard result);

    /**
     * 发送讲述的回应
     */
    void onSendStoryResult(ResultCodeMsg result);

    /**
     * 玩家投票完成
     */
    void onPlayerVoted(RouteResultPlyaerVoted result);

    /**
     * 投票结果回应
     */
    void onVoteResult(ResultCodeMsg result);

    /**
     * 发送弹幕的回应
     */
    void onChatResult(ResultCodeMsg result);

    /**
     * 游戏结束
     */
    void onGameOver(RouteResultGameOver result);

    /**
     * 更换房主的回应
     */
    void onOwnerChangeResult(ResultCodeMsg result);

    /**
     * 玩家重连
     */
    void onPlayerReconnected();


    /**
     * 每一轮结束，包括信息更改
     */
    void onRoundOver(RouteResultRoundOver result);

    /**
     * 游戏结束
     */
    void onGameEnd();

    /**
     * 每次出牌前给的打牌人
     */
    void onRoundStarted(RouteResultTeller result);

    /**
     * 讲述者开始
     */
    void onTellerStart(RouteResultTeller result);

    /**
     * 播报完成
     */
    void onTellerVoiceEnd(RouteResultTellerVoiceEnd result);

    /**
     * 每轮结束
     */
    void onRoundEnd();

    /**
     * 在其他设备进入游戏，被挤下线
     */
    void onTimeoutKicked();

    /**
     * 有听众出牌
     */
    void onListenerDiscard(RouteResultPlayer result);

    /**
     * 游戏开始，发牌
     */
    void onGameStarted(RouteResultCard result);

    /**
     * 房主更换
     */
    void onOwnerChanged(RouteResultPlayer result);

    /**
     * 系统公共消息发送
     */
    void onPublicScreenMsg(RouteResultPublicMsg result);

    /**
     * 玩家语音开始
     */
    void onPlayerVoicing(RouteResultPlayer result);

    /**
     * 玩家语音结束
     */
    void onPlayerVoiced(RouteResultPlayer result);

    /**
     * 角色身份发生改变
     */
    void onRoleChanged(RoleChangeResult result);

    /**
     * 从牌堆随机抽取的牌
     */
    void onRandomDiscard(RouteResultRandomDiscard result);

    /**
     * 倒计时
     */
    void onCountDown(RouteResultCountDown result);

    /**
     * 与服务器断开连接
     */
    void onDisconnected();

    /**
     * 听众出牌开始
     */
    void onListenerDiscardStarted();

    /**
     * 听众出牌结束
     */
    void onListenerDiscardEnd();

    /**
     * 退出房间的回应
     */
    void onExitRoomResult();

    /**
     * 开始匹配的回应
     */
    void onMatchResult(ResultCodeMsg result);

    /**
     * 踢人的回应
     */
    void onKickResult(ResultCodeMsg result);

    /**
     * 讲述者出牌的回应
     */
    void onTellerDiscardResult(ItemCard result);

    /**
     * 听众出牌的回应
     */
    void onListenerDiscardResult(List<ItemCard> result);

    /**
     * 听众投票结束
     */
    void onListenerVoted();

    /**
     * 校验用户是否达到了进入房间的条件
     */
    void onCheckUser(ResultCheckUser result);

    /**
     * 玩家弹幕
     */
    void onChat(MsgEntity message);

    /**
     * 系统弹幕
     */
    void onSysDanmuMsg(MsgEntity message);
}
