package cn.valmeno.xrb.board.ui.helper;

import static org.junit.Assert.assertEquals;

import cn.valmeno.xrb.board.sdk.model.BoardDTO;

import org.junit.Test;

import java.util.List;

/** A board's role checks: admin before member before observer; no board, or no place on it, reads as observer. */
public class MemberRoleResolverTest {

    @Test
    public void eachAccountGetsItsHighestRoleAndAStrangerOrNoBoardReadsAsObserver() {
        BoardDTO board = new BoardDTO();
        board.setAdminIds(List.of("a"));
        board.setMemberAIds(List.of("a", "m")); // admins are listed among the members too
        board.setObserverAIds(List.of("o"));
        assertEquals("admin", MemberRoleResolver.INSTANCE.resolveMemberRole(board, "a"));
        assertEquals("member", MemberRoleResolver.INSTANCE.resolveMemberRole(board, "m"));
        assertEquals("observer", MemberRoleResolver.INSTANCE.resolveMemberRole(board, "o"));
        assertEquals("observer", MemberRoleResolver.INSTANCE.resolveMemberRole(board, "x"));
        assertEquals("observer", MemberRoleResolver.INSTANCE.resolveMemberRole(null, "a"));
        board.setMemberAIds(null);
        assertEquals("observer", MemberRoleResolver.INSTANCE.resolveMemberRole(board, "m"));
    }
}
