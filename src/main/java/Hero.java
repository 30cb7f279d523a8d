/**
 * The party member the player leads.
 */
public class Hero extends PartyMember {
}
