int counter = 3;
int buffer[16];
static int helper(int x) { return x * counter; }
int unused_function(int y) { return y + 1; }
int compute(int a) { buffer[a & 15] = a; return helper(a) + buffer[0]; }
void _start(void) { counter = compute(counter); for (;;); }
__asm__(".section .text.grouped,\"axG\",%progbits,grouped_fn,comdat\n.global grouped_fn\ngrouped_fn: bx lr\n.previous");
