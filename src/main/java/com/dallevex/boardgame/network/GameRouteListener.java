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
 * Callbacks for pushed game-table events and for the results of the player's own requests (join,
 * leave, ready, start, vote, skill, end). It also carries connection-state changes and personal
 * messages. It extends ModuleListener so it can be registered like other module listeners.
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
     * 游戏重置
     */
    void onGameReset();


    /**
     * 有玩家准备的回应
     */
    void onReadyResult(ResultCodeMsg result);

    /**
     * 发牌
     */
    void onCardDealt(RouteResultCard result);

    /**
     * 发送讲述的回应
     */
    void onStartResultSendStory(ResultCodeMsg result);

    /**
     * 玩家投票完成
     */
    void onPlayerAction(RouteResultPlyaerVoted result);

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
     * 游戏结束回应
     */
    void onEndResult(ResultCodeMsg result);

    /**
     * 每一轮开始
     */
    void onRoundStart();


    /**
     * 每一轮结束，包括信息更改
     */
    void onRoundOver(RouteResultRoundOver result);

    /**
     * 每一轮结束
     */
    void onRoundEnd();

    /**
     * 每次出牌前给的打牌人
     */
    void onTellerTurn(RouteResultTeller result);

    /**
     * 讲述者开始
     */
    void onTellerStart(RouteResultTeller result);

    /**
     * 播报完成
     */
    void onTellerVoiceEnd(RouteResultTellerVoiceEnd result);

    /**
     * 玩家正式开始一轮游戏
     */
    void onTurnStart();

    /**
     * 在其他设备进入游戏，被挤下线
     */
    void onTimeoutKicked();

    /**
     * 有针对谁的某个是否要投票
     */
    void onPlayerVote(RouteResultPlayer result);

    /**
     * 游戏开始，发牌
     */
    void onStartResult(RouteResultCard result);

    /**
     * 房主更换
     */
    void onOwnerChanged(RouteResultPlayer result);

    /**
     * 系统公共消息发送
     */
    void onMsgReceived(RouteResultPublicMsg result);

    /**
     * 有玩家死亡。
     */
    void onPlayerDie(RouteResultPlayer result);

    /**
     * 某个玩家离线
     */
    void onPlayerOffline(RouteResultPlayer result);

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
     * 游戏暂停
     */
    void onGameStop();

    /**
     * 断开连接
     */
    void onDisconnect();

    /**
     * 重新连接
     */
    void onReconnect();

    /**
     * 网络异常
     */
    void onNetworkError();

    /**
     * 进入房间
     */
    void onJoinResult(ResultCodeMsg result);

    /**
     * 退出房间
     */
    void onLeaveResult(ResultCodeMsg result);

    /**
     * 道具卡
     */
    void onItemCard(ItemCard result);

    /**
     * 道具卡列表
     */
    void onItemCardList(List<ItemCard> result);

    /**
     * 超时
     */
    void onTimeout();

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
