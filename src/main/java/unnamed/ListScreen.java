/*
 * A list screen that sends painting, scrolling and key input to the current session provided by
 * ServiceCard. An open panel gets events before the session does. Number keys 1 to 9 and the
 * direction commands are shortcuts on the current service card or session, and left/right cycle
 * through services. Anything not handled falls back to handleCommand.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public final class ListScreen extends Screen {
   /**
    * Creating the screen makes sure the shared list menu entry exists.
    */
   public ListScreen() {
      listEntry();
   }

   /** The list menu entry, shared through Screen.listMenuEntry and created only once. */
   static MenuItem listEntry() {
      if(Screen.listMenuEntry == null) {
         listMenuEntry = new MenuItem(Lang.getString(Lang.listTitle), PacketBuilder.buildHelloPacket((short)8));
      }
      return Screen.listMenuEntry;
   }

   /**
    * Opens the panel, places it at its maximum height and plays sound 4.
    */
   public final void onSelect() {
      this.selectPanel();
      this.activePanel.setPosition(0, this.activePanel.getMaxHeight());
      MainCanvas.playSound(4);
   }

   /**
    * Back closes an open panel. With no panel open it resets the screen.
    */
   public final void onBack() {
      if(this.hasPanel()) {
         this.clearPanel();
         MainCanvas.playSound(5);
      } else {
         MainCanvas.resetScreen();
      }

   }

   public final void onKey1() {
      ServiceCard card;
      if((card = ServiceCard.getCurrent()) != null) {
         card.toggleLayout();
      }

   }

   public final void onKey2() {
      ServiceCard card;
      if((card = ServiceCard.getCurrent()) != null) {
         card.selectMarked(true);
      }

   }

   /**
    * Keys 3, 4, 6 and 9 cast the current session to ContactList3, so they assume that session
    * type. Keys 3 and 9 move to an unread item in the two directions, and keys 4 and 6 scroll by 5
    * items up or down.
    */
   public final void onKey3() {
      ContactList3 list;
      if((list = (ContactList3)ServiceCard.getCurrentSession()) != null) {
         list.moveToUnread(true);
      }

   }

   public final void onKey4() {
      ContactList3 list;
      if((list = (ContactList3)ServiceCard.getCurrentSession()) != null) {
         list.scrollItems(-5);
      }

   }

   public final void onKey5() {
      ServiceCard card;
      if((card = ServiceCard.getCurrent()) != null) {
         card.toggleUnreadList();
      }

   }

   public final void onKey6() {
      ContactList3 list;
      if((list = (ContactList3)ServiceCard.getCurrentSession()) != null) {
         list.scrollItems(5);
      }

   }

   public final void onKey7() {
      ServiceCard card;
      if((card = ServiceCard.getCurrent()) != null) {
         card.toggleHideOffline();
      }

   }

   public final void onKey8() {
      ServiceCard card;
      if((card = ServiceCard.getCurrent()) != null) {
         card.selectMarked(false);
      }

   }

   public final void onKey9() {
      ContactList3 list;
      if((list = (ContactList3)ServiceCard.getCurrentSession()) != null) {
         list.moveToUnread(false);
      }

   }

   public final void onFire() {
      Connection session;
      if((session = ServiceCard.getCurrentSession()) != null) {
         ((ContactList3) session).activateCurrent();
      }

   }

   public final void onCommandUp() {
      Connection session;
      if((session = ServiceCard.getCurrentSession()) != null) {
         session.moveUp();
      }

   }

   public final void onCommandDown() {
      Connection session;
      if((session = ServiceCard.getCurrentSession()) != null) {
         session.moveDown();
      }

   }

   /**
    * Right and left commands move to the next or previous service. onShow and onHide below do the
    * same.
    */
   public final void onCommandRight() {
      ServiceCard.nextService();
   }

   public final void onCommandLeft() {
      ServiceCard.previousService();
   }

   public final void onShow() {
      ServiceCard.nextService();
   }

   public final void onHide() {
      ServiceCard.previousService();
   }

   /**
    * In full screen the scroll area is the screen height minus the bottom bar; otherwise it is the
    * bottom edge minus the view height. The result is stored and returned.
    */
   public final int computeScrollHeight() {
      if(this.fullScreen) {
         this.scrollHeight = this.screenHeight - MainCanvas.bottomBarHeight();
      } else {
         this.scrollHeight = this.getBottom() - this.computeViewHeight();
      }

      return this.scrollHeight;
   }

   /**
    * Types 1 and 6 go to the open panel or to a ListSession, and unhandled non-soft keys go to
    * handleCommand. Types 4 and 5 always count as handled.
    */
   public final boolean handleEvent(Stamp event) {
      boolean handled = false;
      Connection session = ServiceCard.getCurrentSession();
      switch(event.type) {
         case 1:
         case 6:
            if(!this.hasPanel()) {
               if(session instanceof ListSession) {
                  handled = ((ListSession)session).handleEvent(event);
               }
            } else {
               handled = this.activePanel.handleEvent(event);
            }

            if(!handled && event.secondValue != Config.keyLeftSoft && event.secondValue != Config.keyRightSoft) {
               this.handleCommand(event.secondValue, event.thirdValue);
            }
            break;
         case 3:
            // While busy with no panel open, the right soft key cancels the request.
            if(!this.hasPanel() && this.busy && event.secondValue == Config.keyRightSoft) {
               this.reset();
               handled = true;
               break;
            }

            if(this.hasPanel()) {
               this.activePanel.handleEvent(event);
               break;
            }

            // Non-soft keys always reach the session. Soft keys reach it only while the popup menu
            // is expanded; otherwise they go to handleCommand.
            if(event.secondValue != Config.keyLeftSoft && event.secondValue != Config.keyRightSoft || this.popupMenu != null && this.popupMenu.expanded) {
               if(session instanceof ListSession) {
                  handled = ((ListSession)session).handleEvent(event);
                  break;
               }

               // A session that is not a ListSession only reacts to FIRE, which activates the
               // current contact.
               if(session instanceof ContactList3 && event.thirdValue == Canvas.FIRE) {
                  ((ContactList3)session).activateCurrent();
               }
               break;
            }

            this.handleCommand(event.secondValue, event.thirdValue);
            break;
         case 4:
         case 5:
            if(this.hasPanel()) {
               this.activePanel.handleEvent(event);
            } else {
               this.handleCommand(event.secondValue, event.thirdValue);
            }

            handled = true;
      }

      return handled;
   }

   /**
    * The session is drawn first so the top bar and the menu appear over it.
    */
   public final void paint(Graphics graphics) {
      Connection session;
      if((session = ServiceCard.getCurrentSession()) != null) {
         session.paint(graphics);
      }

      MainCanvas.drawTopBar(graphics, ServiceCard.getDisplayName());
      this.paintMenu(graphics);
   }

   public final String getTitle() {
      return ServiceCard.getDisplayName();
   }

   /**
    * Uses the session's own menu, or the default root menu when there is no session.
    */
   public final MenuItem createPanel() {
      Connection session;
      return (session = ServiceCard.getCurrentSession()) == null?createDefaultHint():session.createMenu();
   }

   /**
    * The list entry is the shared instance from listEntry; the settings and help entries are built
    * new on each call.
    */
   public static MenuItem createDefaultHint() {
      MenuItem root = new MenuItem(Lang.getString(Lang.rootTitle));
      root.addChild(listEntry());
      root.addChild(new MenuItem(Lang.getString(Lang.settingsTitle), PacketBuilder.buildHelloPacket((short)52)));
      root.addChild(new MenuItem(Lang.getString(Lang.helpTitle), PacketBuilder.buildHelloPacket((short)96)));
      return root;
   }

   public final int getScreenId() {
      return 2;
   }

   /**
    * With no session there is no content, so the height is 0; the scroll position below is 0 for
    * the same reason.
    */
   public final int getContentHeight() {
      Connection session;
      return (session = ServiceCard.getCurrentSession()) == null?0:session.getContentHeight();
   }

   public final int getScrollPosition() {
      ContactList3 list;
      return (list = (ContactList3)ServiceCard.getCurrentSession()) == null?0:list.getScrollPosition();
   }

   protected final void setScroll(int position) {
      ContactList3 list;
      if((list = (ContactList3)ServiceCard.getCurrentSession()) != null) {
         list.scrollTo(position);
      }

   }
}
